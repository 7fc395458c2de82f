package com.galmenix.files.main;

import java.io.File;
import java.util.Locale;

/**
 * One ffmpeg step: the arguments after the program name, its output file and the name of the step
 * ("what"). FFmpegManager runs them. An unknown "what" gives no arguments, so the step fails.
 */
public abstract class CommandHolder {
	protected String[] ffmpegCM = new String[0];
	protected String outputpath = "";
	protected String whatCommand = "";

	/**
	 * allImageToVideo: the pictures imageDir/image1.jpg, image2.jpg, ... each shown
	 * secondsPerImage seconds, scaled to size ("W:H"), written as an mp4 to outPutPath.
	 */
	public CommandHolder(String imageDir, String outPutPath, int secondsPerImage, String size, String what) {
		whatCommand = what;
		outputpath = outPutPath;
		if (what.equalsIgnoreCase("allImageToVideo")) {
			ffmpegCM = new String[] { "-y", "-framerate", "1/" + secondsPerImage, "-start_number", "1",
					"-i", new File(imageDir, "image%d.jpg").getPath(),
					"-vf", "scale=" + size + ",fps=25,format=yuv420p", "-c:v", "libx264", outPutPath };
		}
	}

	/**
	 * videoExtractAudio: the sound of firstFile as an mp3. videoMute: the picture of firstFile
	 * without sound. videoAddAudio: the picture of firstFile with the sound of twoFile, as long as
	 * the shorter of the two.
	 */
	public CommandHolder(String firstFile, String twoFile, String outPutPath, String what) {
		whatCommand = what;
		outputpath = outPutPath;
		if (what.equalsIgnoreCase("videoExtractAudio")) {
			ffmpegCM = new String[] { "-y", "-i", firstFile, "-vn", "-c:a", "libmp3lame", "-q:a", "4", outPutPath };
		} else if (what.equalsIgnoreCase("videoMute")) {
			ffmpegCM = new String[] { "-y", "-i", firstFile, "-an", "-c:v", "copy", outPutPath };
		} else if (what.equalsIgnoreCase("videoAddAudio")) {
			ffmpegCM = new String[] { "-y", "-i", firstFile, "-i", twoFile, "-map", "0:v:0", "-map", "1:a:0",
					"-c:v", "copy", "-c:a", "aac", "-shortest", outPutPath };
		}
	}

	/**
	 * mixTwoAudio: firstFile (the voice) and twoFile (the music) mixed into an mp3 as long as the
	 * voice. valueAudio1/valueAudio2 are the ms skipped at the start of each, value1/value2 their
	 * volumes (1 keeps the level, 0 silences).
	 */
	public CommandHolder(String firstFile, String twoFile, String outPutPath, String what, int valueAudio1, int valueAudio2, float value1, float value2) {
		whatCommand = what;
		outputpath = outPutPath;
		if (what.equalsIgnoreCase("mixTwoAudio")) {
			ffmpegCM = new String[] { "-y", "-ss", seconds(valueAudio1), "-i", firstFile, "-ss", seconds(valueAudio2), "-i", twoFile,
					"-filter_complex", "[0:a]volume=" + String.format(Locale.US, "%.3f", value1) + "[a0];[1:a]volume="
							+ String.format(Locale.US, "%.3f", value2) + "[a1];[a0][a1]amix=inputs=2:duration=first:normalize=0[out]",
					"-map", "[out]", "-c:a", "libmp3lame", "-q:a", "4", outPutPath };
		}
	}

	private static String seconds(int ms) {
		return String.format(Locale.US, "%.3f", ms / 1000f);
	}

	public abstract String[] getFFmpegCM();

	public abstract String getOutputPath();

	public abstract String getCommand();
}
