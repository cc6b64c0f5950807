// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.res;

/** Where resources go: the stage the graph runs in and, when exporting, the target folder. */
public class ResourceContext {

	public enum ExecutionStage { Run, Export }

	private String exportTarget;
	private ExecutionStage currentStage = ExecutionStage.Run;

	public void setExportTarget(String target) { exportTarget = target; }
	public void setCurrentStage(ExecutionStage stage) { currentStage = stage; }
}
