/*
 * Runs a one-off background check of the app version against a remote text file. startCheck starts
 * the thread only when no check is in progress. run waits five seconds, fetches the text with
 * fetchText, and parses it and Main.version into Version objects. It publishes both as strings in
 * static properties and logs whether the remote one is newer, and it logs any failure rather than
 * throwing it.
 */
package dsp.gui.app;

import dsp.gui.app.infra.Env;
import dsp.util.Logger;
import dsp.util.Version;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javafx.beans.property.SimpleStringProperty;

public class UpdateCheck extends Thread 
{
	private static UpdateCheck instance;
	private static SimpleStringProperty currentVersion;
	static SimpleStringProperty latestVersion;
	
	static
	{
		instance = null;
		currentVersion = new SimpleStringProperty();
		latestVersion = new SimpleStringProperty();
	}
	
	public static void startCheck()
	{
		// A non-null instance means a check is still running, so repeated calls start no parallel
		// check.
		if (instance == null)
		{
			instance = new UpdateCheck();
			instance.start();
		}
	}
	
	public void run()
	{		
		try
		{
			Thread.sleep(5*1000);
			
			Logger.log(Logger.Severity.Info_GuiLog, "Checking for updates...");
			
			String latest = fetchText(Env.getCurrentConf().get("updateUrl", "https://vendor.example/latest.txt")+"?s="+DspAppController.clientId);
			Version latestVer = new Version(latest);
			latestVersion.set(latestVer.toString());
			Version curVer = new Version(Main.version);
			currentVersion.set(curVer.toString());
			if (latestVer.isNewerThan(curVer))
			{
				Logger.log(Logger.Severity.Info_GuiLog, "Updates may be available: current is "+Main.version+", latest is "+latest.trim());
				Logger.log(Logger.Severity.Info_GuiLog, "Visit vendor.example to get latest version.");
			}
			else
			{
				Logger.log(Logger.Severity.Info_GuiLog, "We are running version "+Main.version+", latest available version is "+latest);
			}
		}
		catch(Exception e)
		{
			Logger.log(Logger.Severity.Medium_GuiLog, e, "Could not check for updates");
		}
		finally
		{
			// Clearing the guard in finally, even after an error, lets a later startCheck run
			// again.
			instance = null;
		}
	}
	
	private static String fetchText(String uri) throws Exception
	{
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();
		URL url = new URL(uri);
		URLConnection urlc = url.openConnection();
		
		try
		{
			reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			
			String line;
			while((line=reader.readLine())!=null)
			{
				// readLine strips terminators, so each line is re-terminated; a one-line response
				// "1.2" comes back as "1.2\n".
				sb.append(line+"\n");
			}
		}
		finally
		{
			if (reader != null) reader.close();
		}
		
		return sb.toString();
	}
}
