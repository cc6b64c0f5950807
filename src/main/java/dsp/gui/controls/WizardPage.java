package dsp.gui.controls;

import javafx.geometry.Insets;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/** One page of a Wizard: its content, a status line and the Back/Next/Cancel/Finish buttons. */
public abstract class WizardPage extends BorderPane {
	final String title;
	/**
	 * Set by the wizard when the page is added; the button handlers and updateStatus need it, so
	 * both fail before then.
	 */
	Wizard wizard;

	protected Button nextButton = new Button("Next >");
	private Button backButton = new Button("< Back");
	private Button cancelButton = new Button("Cancel");
	private Button finishButton = new Button("Finish");
	private Label status = new Label();

	protected WizardPage(String title) {
		this.title = title;
		backButton.setOnAction(e -> wizard.back());
		nextButton.setOnAction(e -> onNext());
		cancelButton.setOnAction(e -> wizard.onCancel());
		finishButton.setOnAction(e -> wizard.onFinish());
		// As the default button, Next also fires on Enter.
		nextButton.setDefaultButton(true);
		Region spring = new Region();
		HBox.setHgrow(spring, Priority.ALWAYS);
		VBox bottom = new VBox(5, status, new HBox(5, spring, backButton, nextButton, cancelButton, finishButton));
		bottom.setPadding(new Insets(8, 0, 0, 0));
		setBottom(bottom);
	}

	public final Wizard getWizard() {
		return wizard;
	}

	public final void setContent(Parent content) {
		setCenter(content);
	}

	/** Called once when the page is added to its wizard. */
	public void init() {}

	/** Called by the wizard when the page becomes the current one. */
	public void onShow() {
		// onEnter runs first so validation sees the state it sets up.
		onEnter();
		updateStatus();
	}

	/** Called after the page is on screen. */
	public void onShown() {
		updateStatus();
	}

	public void onEnter() {}

	/** The Next button: stores the page's values and moves on. */
	public void onNext() {
		advance();
	}

	public void advance() {
		wizard.next();
	}

	/** Returns null when the page may be left, else the message to show. */
	public String validate() {
		return null;
	}

	public void updateStatus() {
		String message = validate();
		status.setText(message == null ? "" : message);
		// Next needs a valid page and a following page; Finish is enabled only on the last page.
		nextButton.setDisable(message != null || !wizard.hasNext());
		backButton.setDisable(!wizard.hasPrevious());
		finishButton.setDisable(wizard.hasNext());
	}

	public void revalidate() {
		updateStatus();
	}
}
