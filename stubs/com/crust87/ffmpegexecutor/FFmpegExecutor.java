/*
 * Stand-in for the FFmpegExecutor library, which no registry serves: a small working replacement
 * with only the members that the app calls. It runs the ffmpeg binary that the app hands in.
 */
package com.crust87.ffmpegexecutor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FFmpegExecutor {

    public interface FFmepgExecutorListener {
        void onReadProcessLine(String line);

        void onFinishProcess();

        void onError(Exception e);
    }

    private final File binary;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayList<String> command;
    private FFmepgExecutorListener listener;

    /**
     * Writes the binary into the app's files folder as an executable.
     */
    public FFmpegExecutor(Context context, InputStream ffmpegStream) throws IOException {
        binary = new File(context.getFilesDir(), "ffmpeg");
        try (InputStream in = ffmpegStream; FileOutputStream out = new FileOutputStream(binary)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        binary.setExecutable(true);
    }

    public void setFFmepgExecutorListener(FFmepgExecutorListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a new command.
     */
    public void init() {
        command = new ArrayList<>();
        command.add(binary.getAbsolutePath());
    }

    public FFmpegExecutor putCommand(String argument) {
        command.add(argument);
        return this;
    }

    /**
     * Runs the command off the main thread, handing on each output line. On the main thread,
     * onFinishProcess comes when the run succeeds, onError when it fails or cannot run.
     */
    public void executeCommandAsync() {
        final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Process process = builder.start();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (String line; (line = reader.readLine()) != null; ) {
                        listener.onReadProcessLine(line);
                    }
                    int exitCode = process.waitFor();
                    if (exitCode != 0) {
                        throw new IOException("ffmpeg exited with " + exitCode);
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinishProcess();
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }
}
