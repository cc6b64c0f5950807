// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp.audio;

/** Settings of an audio system: driver(s), sample rate, depth, channels, latency, buffer. */
public class AudioConfig {
	private String audioSystem;
	private String audioDriver;
	private String audioDriverInput;
	private String audioDriverOutput;
	private double sampleRate = 44100;
	private int bitsPerSample = 16;
	private int numberOfInputChannels = 2;
	private int numberOfOutputChannels = 2;
	private double latency = 10;
	private float bufferSizeInMillis = 10;

	public String getAudioSystem() { return audioSystem; }
	public void setAudioSystem(String s) { audioSystem = s; }
	public String getAudioDriver() { return audioDriver; }
	public void setAudioDriver(String s) { audioDriver = s; }
	public String getAudioDriverInput() { return audioDriverInput; }
	public void setAudioDriverInput(String s) { audioDriverInput = s; }
	public String getAudioDriverOutput() { return audioDriverOutput; }
	public void setAudioDriverOutput(String s) { audioDriverOutput = s; }
	public double getSampleRate() { return sampleRate; }
	public void setSampleRate(double r) { sampleRate = r; }
	public int getBitsPerSample() { return bitsPerSample; }
	public void setBitsPerSample(int b) { bitsPerSample = b; }
	public void setNumberOfInputChannels(int n) { numberOfInputChannels = n; }
	public int getNumberOfOutputChannels() { return numberOfOutputChannels; }
	public void setNumberOfOutputChannels(int n) { numberOfOutputChannels = n; }
	public double getLatency() { return latency; }
	public void setLatency(double l) { latency = l; }
	public float getBufferSizeInMillis() { return bufferSizeInMillis; }
	public void setBufferSizeInMillis(float b) { bufferSizeInMillis = b; }
}
