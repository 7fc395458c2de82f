package com.galmenix.files.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmenix.files.event.EventResultFFmpeg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the queued CommandHolder steps in order on a worker thread with the "ffmpeg" program found
 * on PATH, each into its output's folder, made when missing. The listener hears, on the main
 * thread: onStart, each step's progress, then one onFinish: ("All finish", log) when every step
 * succeeded, or ("", log) when one failed or the run was cancelled. The log is ffmpeg's output.
 */
public class FFmpegManager {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<CommandHolder> commandHolders = new ArrayList<CommandHolder>();
	private EventResultFFmpeg listener = null;
	private Process process = null;
	private boolean cancelled = false;

	public FFmpegManager(Context context) {
	}

	/** The queue; callers clear it and add their steps before execFFmpegRun. */
	public List<CommandHolder> getCommandHolder() {
		return commandHolders;
	}

	public void setIResultFFmpegListioner(EventResultFFmpeg listener) {
		this.listener = listener;
	}

	/** Starts the steps queued now; later changes to the queue do not touch this run. */
	public void execFFmpegRun() {
		final List<CommandHolder> steps = new ArrayList<CommandHolder>(commandHolders);
		final EventResultFFmpeg target = listener;
		synchronized (this) {
			cancelled = false;
		}
		post(target, 0, "", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder log = new StringBuilder();
				String result = "All finish";
				for (int i = 0; i < steps.size() && result.equals("All finish"); i++) {
					result = runStep(target, steps.get(i), "Step " + (i + 1) + "/" + steps.size() + " " + steps.get(i).getCommand(), log);
				}
				post(target, 2, result.equals("All finish") ? result : "", log.toString());
			}
		}).start();
	}

	/** Stops the running step; the steps after it do not run. */
	public void cancelFFmpegRun() {
		synchronized (this) {
			cancelled = true;
			if (process != null) {
				process.destroyForcibly();
			}
		}
	}

	/** Makes the step's output folder, then runs it. Returns "All finish", the step's error text, or "" when cancelled. */
	private String runStep(EventResultFFmpeg target, CommandHolder step, String title, StringBuilder log) {
		List<String> command = new ArrayList<String>(Arrays.asList("ffmpeg", "-nostdin", "-hide_banner"));
		command.addAll(Arrays.asList(step.getFFmpegCM()));
		post(target, 1, title, "");
		new File(step.getOutputPath()).getAbsoluteFile().getParentFile().mkdirs();
		String lastLine = "";
		int exit;
		try {
			Process p;
			synchronized (this) {
				if (cancelled) {
					return "";
				}
				p = new ProcessBuilder(command).redirectErrorStream(true).start();
				process = p;
			}
			// ffmpeg ends its progress lines with '\r' and its other lines with '\n'.
			InputStream in = new BufferedInputStream(p.getInputStream());
			StringBuilder line = new StringBuilder();
			int c;
			while ((c = in.read()) != -1) {
				if (c != '\r' && c != '\n') {
					line.append((char) c);
					continue;
				}
				String text = line.toString().trim();
				line.setLength(0);
				if (text.isEmpty()) {
					continue;
				}
				log.append(text).append('\n');
				lastLine = text;
				int time = text.indexOf("time=");
				if (time >= 0) {
					int end = text.indexOf(' ', time);
					post(target, 1, title + " " + text.substring(time, end < 0 ? text.length() : end), "");
				}
			}
			exit = p.waitFor();
		} catch (IOException e) {
			log.append(e.getMessage()).append('\n');
			return step.getCommand() + ": " + e.getMessage();
		} catch (InterruptedException e) {
			return "";
		}
		synchronized (this) {
			process = null;
			if (cancelled) {
				return "";
			}
		}
		return exit == 0 ? "All finish" : step.getCommand() + ": " + (lastLine.isEmpty() ? "ffmpeg exit code " + exit : lastLine);
	}

	/** kind 0: onStart, 1: onProgress(text), 2: onFinish(text, log). */
	private void post(final EventResultFFmpeg target, final int kind, final String text, final String log) {
		if (target == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (kind == 0) {
					target.onStart();
				} else if (kind == 1) {
					target.onProgress(text);
				} else {
					target.onFinish(text, log);
				}
			}
		});
	}
}
