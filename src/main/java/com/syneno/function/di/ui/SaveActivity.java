/*
 * Shows export settings for one project, clip duration and output resolution, and starts the video
 * export. The project in the launching intent is used only for its id; the full project is then
 * reloaded from ProjectDatabase and loaded. Each seek bar's listener writes its value into the
 * project on every move and saves the project when the finger lifts. The VideoSaveTask started by
 * the save button is passed across configuration changes as the retained non-configuration
 * instance. A recreated activity therefore reattaches to a running export and shows its progress
 * again.
 */
package com.syneno.function.di.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.absbase.utils.DimenUtils;
import com.syneno.R;
import com.syneno.function.di.database.ProjectDatabase;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.openglutil.BitmapCodec;
import com.syneno.function.di.openglutil.VideoSaveTask;

import java.io.File;
import java.text.NumberFormat;

public class SaveActivity extends AppCompatActivity {
    public ProjectDatabase database;
    /**
     * Intent extra key under which the launching screen puts the Parcelable project.
     */
    public static String projetoKey = "PROJETO";
    public Project project;
    private SeekBar tempoSeekBar;
    public TextView tempoLabel;
    public NumberFormat nf;
    public TextView resolucaoLabel;
    public SeekBar resolucaoSeekBar;
    public static int minResolucao = 600;
    public static int maxResolucao = 1080;
    /**
     * Midpoint of the resolution range, (600 + 1080) / 2 = 840, compared against the saved
     * resolution in onCreate.
     */
    public static int referencia = (minResolucao + maxResolucao) / 2;
    private int corTextoIdeal = DimenUtils.getColor(R.color.colorAzulPadrao);
    private int corTextoDesativado = DimenUtils.getColor(R.color.corTextoCinzaDesativado);
    /**
     * The image's longer side, clamped to 600..1080 and raised to even. For example, 1500x900
     * gives 1080, 500x400 gives 600 and 751x500 gives 752.
     */
    public float idealSize;
    private Button salvarButton;
    public VideoSaveTask exporter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getResources().getString(R.string.salvar_video_titulo)); // define titulo da Activity
        // Window features have to be requested before setContentView installs the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.motion_activity_save);
        database = ProjectDatabase.getInstance(this);

        getResources().getDisplayMetrics();
        project = getIntent().getParcelableExtra(projetoKey);
        // The database copy replaces the parcelled one, so settings saved by the seek bars below
        // are what the screen starts from.
        project = database.loadProject(project.getId());
        project.load(this, database);

        tempoSeekBar = (SeekBar) findViewById(R.id.seekTempoSave);
        // Progress 0..8000 becomes a duration of 10000 - progress ms, from 10 s at the left end
        // down to 2 s at the right end.
        tempoSeekBar.setMax(8000);
        tempoLabel = (TextView) findViewById(R.id.txTempoSave);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                progress = Math.round((((float) progress) / seekBar.getMax()) * 8000f);

                project.setDuration(10000 - progress);
                // The label shows seconds with at most one fraction digit, so 6500 ms reads as 6.5
                // in the current locale's format.
                tempoLabel.setText(nf.format(project.getDuration() / 1000f) + " " + getResources().getString(R.string.salvar_tempo_segundos));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                project.save(database);
            }
        });
        // nf must exist before the setProgress calls below, because those calls fire
        // onProgressChanged, which formats the label with it.
        nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        // Saved durations under 6 s are raised to 6 s. For example, a stored 3000 ms gives
        // progress 4000 and a duration of 6000 ms.
        int previous = project.getDuration();
        if (previous < 6000) {
            previous = 6000;
        }
        // Stepping through 1 and 2 first makes sure onProgressChanged runs at least once, so the
        // label and project are set even if the final value equals the current progress.
        tempoSeekBar.setProgress(1);
        tempoSeekBar.setProgress(2);
        tempoSeekBar.setProgress(10000 - previous);

        resolucaoSeekBar = (SeekBar) findViewById(R.id.seekResolucaoSave);
        // Progress 0..480 stands for 600..1080 pixels on the image's longer side.
        resolucaoSeekBar.setMax(maxResolucao - minResolucao);
        resolucaoLabel = (TextView) findViewById(R.id.txResolucaoSave);
        resolucaoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to pixels and rounds odd values up. For example, progress 251
                // gives 851, which becomes 852.
                progress = minResolucao + Math.round((((float) progress) / seekBar.getMax()) * (maxResolucao - minResolucao));
                if (progress % 2 != 0) {
                    progress++;
                }
                String label;
                // The slider value is the longer side; the shorter side is that value times the
                // aspect ratio, truncated and bumped to even. For a 1600x900 image at 852: 852 ×
                // 0.5625 = 479.25, truncated to 479, which is odd, so the label is 852x480. Square
                // images take the vertical branch.
                if (project.getImageRect().width() > project.getImageRect().height()) {
                    // horizontal
                    float rel = ((float) project.getImageRect().height()) / ((float) project.getImageRect().width());

                    if ((int) (progress * rel) % 2 != 0) {
                        label = progress + "x" + ((int) (progress * rel) + 1);
                    } else {
                        label = progress + "x" + ((int) (progress * rel));
                    }
                } else {
                    // vertical
                    float rel = ((float) project.getImageRect().width()) / ((float) project.getImageRect().height());
                    if ((int) (progress * rel) % 2 != 0) {
                        label = (int) (progress * rel) + 1 + " x " + progress;
                    } else {
                        label = (int) (progress * rel) + " x " + progress;
                    }
                }
                resolucaoLabel.setText(label);
                updateIdealColor(progress);
                // Only the longer-side pixel count is stored; the shorter side is recomputed from
                // the image wherever it is needed.
                project.setResolution(progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                project.save(database);
            }
        });


        // Computed before the initial setProgress calls, so the first updateIdealColor already
        // compares against the final value.
        idealSize = Math.min(Math.max(project.getImageRect().height(), project.getImageRect().width()), maxResolucao);
        idealSize = Math.max(idealSize, minResolucao);
        idealSize = (idealSize % 2 != 0) ? idealSize + 1 : idealSize;
        int prev = project.getResolution();
        // Both branches run the same statements: restore the saved resolution, wire the ideal-size
        // label and save button, and fetch any retained exporter.
        if (prev > referencia) {
            resolucaoSeekBar.setProgress(1);
            resolucaoSeekBar.setProgress(2);
            // A saved 1080 gives progress 480. A saved value below 600 gives a negative progress,
            // which ProgressBar clamps to 0, meaning 600 px.
            resolucaoSeekBar.setProgress(prev - minResolucao);

            TextView ideal = (TextView) findViewById(R.id.txTamanhoIdeal);
            ideal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps the slider to the ideal size; an idealSize of 752 sets progress 152,
                    // and the listener then stores 752.
                    resolucaoSeekBar.setProgress((int) idealSize - minResolucao);
                }
            });

            salvarButton = (Button) findViewById(R.id.btSalvar);

            salvarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExport(false);
                }
            });
            setFinishOnTouchOutside(true);

            // Returns the task handed back by onRetainCustomNonConfigurationInstance before the
            // activity was recreated, or null on a fresh start.
            exporter = (VideoSaveTask) getLastCustomNonConfigurationInstance();
        } else {
            resolucaoSeekBar.setProgress(1);
            resolucaoSeekBar.setProgress(2);
            resolucaoSeekBar.setProgress(prev - minResolucao);

            TextView ideal = (TextView) findViewById(R.id.txTamanhoIdeal);
            ideal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resolucaoSeekBar.setProgress((int) idealSize - minResolucao);
                }
            });

            salvarButton = (Button) findViewById(R.id.btSalvar);

            salvarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startExport(false);
                }
            });
            setFinishOnTouchOutside(true);
            exporter = (VideoSaveTask) getLastCustomNonConfigurationInstance();
        }
        // Points the surviving task at this new activity. If the task is still running, dismissal
        // by outside touch is blocked and the progress display is shown again.
        if (exporter != null) {
            exporter.setContext(this);
            if (exporter.isRunning()) {
                setFinishOnTouchOutside(false);
                exporter.showProgress();
            }
        }
    }

    /**
     * Exact int equality, so only the even ideal value itself is highlighted; the slider can reach
     * it because idealSize is even and inside 600..1080.
     */
    public void updateIdealColor(int val) {
        TextView ideal = (TextView) findViewById(R.id.txTamanhoIdeal);
        if (val == ((int) idealSize)) ideal.setTextColor(corTextoIdeal);
        else ideal.setTextColor(corTextoDesativado);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hides progress before the old activity goes away; the new instance shows it again in
        // onCreate if the task is still running.
        if (exporter != null) exporter.hideProgress();
        return exporter;
    }

    /**
     * Locks orientation and blocks outside-touch dismissal for the whole export; only onError
     * restores both here. The divide flag reaches the task through setEnabled, and the save button
     * passes false. The output file is the project name plus .mp4 in the MotionPictureVideos
     * directory.
     */
    public void startExport(boolean divide) {
        setFinishOnTouchOutside(false);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        exporter = new VideoSaveTask(this, project);
        exporter.setDurationMs(project.getDuration());
        exporter.setOutputSize(project.getResolution());
        exporter.setEnabled(divide);

        // define caminho para o vídeo
        File media = new File(BitmapCodec.getDirectory("MotionPictureVideos").getPath() + "/" + project.getName() + ".mp4");

        exporter.setListener(new VideoSaveTask.SaveListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete(File mediaFile) {

            }

            @Override
            public void onError(String message) {
                // A null message skips the toast but still restores dismissal and sensor
                // orientation. The toast is posted through runOnUiThread so it shows on the UI
                // thread whichever thread calls onError.
                if (message != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SaveActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                setFinishOnTouchOutside(true);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            @Override
            public void onFramesPlanned(int frames) {
                Log.i("PROGRESSO", "INICIOU");
            }
        });

        // The decoded drawable is passed to execute together with the output path.
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.icon_agecamera, null);
        exporter.execute(media.getPath(), overlay);
    }
}
