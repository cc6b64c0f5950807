/**
 * Declares the application module. Its requires transitive entries pass JavaFX, java.xml and the
 * dsp libraries on to any module that reads this one. It exports three packages and opens others
 * for reflective access.
 */
module dsp.fxapplication {
	requires transitive javafx.base;
	requires transitive javafx.controls;
	requires transitive javafx.fxml;
	requires transitive javafx.graphics;
	requires transitive javafx.web;
	requires transitive java.xml;

	requires transitive cosmic.dsp;
	requires transitive cosmic.dsp.components;
	requires transitive cosmic.dsp.scripted;
	requires transitive cosmic.dsp.data;

	requires java.desktop;

	requires javafx.swing;
	requires org.jfxtras.styles.jmetro;
	requires java.sql;
	requires org.commonmark;
	requires jasiohost;

	requires org.fxmisc.richtext;
	requires org.fxmisc.flowless;
	requires reactfx;
	requires javafx.media;

	requires org.controlsfx.controls;

	exports dsp.gui.app;
	exports dsp.gui.settings;
	exports dsp.gui.controls;

	opens dsp.gui.app;
	opens dsp.gui.settings;
	opens dsp.gui.framework;
	opens dsp.gui.app.export;
	opens dsp.gui.app.lib;
	opens dsp.gui.help;
	opens dsp.gui.help.engine;
	// A qualified opens grants reflective access only to the named module, while the unqualified
	// ones above open the package to every module.
	opens dsp.gui.designer.model to javafx.base;
	opens dsp.gui.designer;

	opens dsp.gui.io to javafx.fxml;

	opens dsp.gui.controls to javafx.fxml;	
	opens dsp.gui.schematic to javafx.fxml;

}
