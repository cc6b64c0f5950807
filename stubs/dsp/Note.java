// Replacement of the maker's DSP engine library (written from the program's calls).
package dsp;

/** The twelve notes of an octave. */
public enum Note {
	C(0), Cs(1), D(2), Ds(3), E(4), F(5), Fs(6), G(7), Gs(8), A(9), As(10), B(11);

	/** 1 where a black key follows the white key (index 0..6 = C..B). */
	public static int[] blackKeys = { 1, 1, 0, 1, 1, 1, 0 };

	private static final Note[] WHITE = { C, D, E, F, G, A, B };

	private final int semitone;

	Note(int semitone) { this.semitone = semitone; }

	/** Semitone above C (0..11). */
	public int getSemitone() { return semitone; }

	/** The white key note of the given white key index (counted from a C). */
	public static Note fromIntWhite(int whiteIndex) { return WHITE[Math.floorMod(whiteIndex, 7)]; }

	/** The black key note that follows the given white key index. */
	public static Note fromIntBlack(int whiteIndex) { return values()[fromIntWhite(whiteIndex).semitone + 1]; }
}
