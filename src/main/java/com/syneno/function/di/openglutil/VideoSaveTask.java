/*
 * Renders a project's looping stroke animation to a video file on an AsyncTask worker thread.
 * onPreExecute fixes the frame count at 30 per second of durationMs and tells the listener.
 * doInBackground takes an output path, a base bitmap and an optional export mode, and builds a
 * scaled mesh and a static overlay. For each frame it blends two stroke renderings half a loop
 * apart onto a shared canvas, then crops, scales and encodes the result. Progress flows through
 * publishProgress to reportProgress and the listener; onPostExecute or onCancelled clear the
 * running flag and the dialog.
 */
package com.syneno.function.di.openglutil;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.syneno.R;
import com.syneno.function.di.engine.StrokeRenderer;
import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.Project;
import com.syneno.function.di.util.TriangleMesh;
import com.syneno.settings.FileExporter;

import java.io.File;

public class VideoSaveTask extends AsyncTask<Object, Integer, Object> {

    private String m_outputPath;
    private Context m_context;
    private Project m_project;
    /**
     * Pixel length of the output's longer side; defaults to the project's longer side.
     */
    private int m_outputSize;
    private ProgressDialog m_progress;
    private boolean enabled=true;
    private boolean running=false;
    /**
     * Loop length in milliseconds; sets both the frame count and the replay timeline.
     */
    private int durationMs=2000;
    private SaveListener listener;
    private File f;
    private int m_numViews;
    /**
     * 0 or 1, from the third task parameter. In mode 1 the encoded file goes through
     * FileExporter.export, and progress holds below 95 % until then.
     */
    private int exportMode=0;

    /**
     * onFramesPlanned, onProgress and onComplete run on the UI thread, but onError is called from
     * doInBackground on the worker thread.
     */
    public interface SaveListener {
        void onFramesPlanned(int n);
        void onComplete(File f);
        void onError(String message);
        void onProgress(int p);
    }







    @Override
    public void onProgressUpdate(Integer... values) {

        reportProgress((Integer[]) values);
    }

    public VideoSaveTask(Context context, Project project) {
        m_context = context;
        m_project = project;

        m_outputSize= project.getWidth() > project.getHeight() ? project.getWidth() : project.getHeight();


    }

    public void setContext(Context context) {
        this.m_context = context;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Creates the dialog once and reuses it. It cannot be cancelled, lets touches pass to windows
     * behind it and keeps the screen on.
     */
    public  void showProgress() {
        if(m_progress==null) {
            m_progress=new ProgressDialog(m_context);
            m_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            m_progress.setCancelable(false);
            m_progress.setProgress(0);
            m_progress.setMax(100);
            m_progress.setTitle(m_context.getResources().getString(R.string.save_msg_gerante));
            m_progress.setCanceledOnTouchOutside(false);
            m_progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            m_progress.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }
        m_progress.show();
    }

    public void hideProgress() {
        if(m_progress!=null && m_progress.isShowing()) {
            m_progress.dismiss();
        }
    }

    public void setOutputSize(int outputSize) {
        this.m_outputSize = outputSize;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(SaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Frame count at 30 fps: 2000 ms gives 60 frames.
        m_numViews = Math.round(((float)durationMs * 30f) / 1000f);
        if(listener!=null) {
            listener.onFramesPlanned(m_numViews);
        }
        // isRunning() is true while the task runs; onPostExecute and onCancelled set it back to
        // false.
        running=true;

    }

    @Override
    public Object doInBackground(Object... params) {


        // Parameters are [0] the output path String, [1] the base Bitmap and [2] an Integer export
        // mode; the last two are read only if present.
        m_outputPath = (String) params[0];
        if(params.length>=3) {
            exportMode = (Integer) params[2];
        }
        Bitmap baseLock = null;
        if(params.length>1)
            baseLock = (Bitmap) params[1];

        f=new File(m_outputPath);
        //First, clear a previous output file:
        if(f.exists()) {
            f.delete();
        }

        VideoEncoder ve = null;
        try {

            //Step 1: Compute scale factors
            Rect cropRect = m_project.getCropRect();
            // The crop's longer side gets m_outputSize and the other side is scaled by the aspect
            // ratio, then each is raised to an even number. A 1200x800 crop at size 1000 gives
            // 1000x667, which becomes 1000x668; a square crop gives size by size.
            int outputWidth = cropRect.width()>cropRect.height()?m_outputSize:(Math.round(m_outputSize*((float)cropRect.width()/cropRect.height())));
            outputWidth=outputWidth%2!=0?outputWidth+1:outputWidth;
            int outputHeight =cropRect.width()<cropRect.height()?m_outputSize:(Math.round(m_outputSize*((float)cropRect.height()/cropRect.width())));
            outputHeight=outputHeight%2!=0?outputHeight+1:outputHeight;
            ve = new VideoEncoder(f,outputWidth,outputHeight,30,durationMs);

            float ratio = ((float)baseLock.getHeight()) / baseLock.getWidth();
            float d = outputWidth>outputHeight?outputWidth:outputHeight;
            float target = d * .15f;
            target= target<80?80:target;
            Bitmap bg = Bitmap.createScaledBitmap(baseLock,Math.round(target), Math.round(target*ratio), true);
            Paint bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            bgPaint.setFilterBitmap(true);



            bgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            bgPaint.setFilterBitmap(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.WHITE);

            LinearGradient linearGradient =new LinearGradient(0, bg.getHeight(), outputWidth/2, bg.getHeight(), Color.WHITE, Color.argb(0,255,255,255), Shader.TileMode.CLAMP);
            bgPaint.setShader(linearGradient);



            // Scales the project down only when the crop's longer side exceeds the output size,
            // never up: a 2000x1000 crop at size 1000 gives 0.5, and a square crop keeps 1.
            float scale = 1f;
            if(cropRect.width()>cropRect.height() && m_outputSize < cropRect.width()) {

                scale = ((float)m_outputSize)/ cropRect.width();

            }else if(cropRect.height()>cropRect.width() && m_outputSize < cropRect.height()) {

                scale = ((float)m_outputSize)/ cropRect.height();
            }

            Bitmap texture = m_project.getTexture();


            Bitmap textureScaled = Bitmap.createScaledBitmap(texture,(int)(m_project.getWidth()*scale), (int)(m_project.getHeight()*scale),true);


            Bitmap extraTexture = null;

            Bitmap extraTextureScaled = null;
            if(m_project.getExtraTexture()!=null) {
                extraTexture=m_project.getExtraTexture();
                extraTextureScaled = Bitmap.createScaledBitmap(extraTexture,Math.round(extraTexture.getWidth()*scale), Math.round(extraTexture.getHeight()*scale), true);
            }



            //Step 2: Scale mesh
            TriangleMesh mesh = new TriangleMesh(BitmapCodec.composeBase(textureScaled, extraTextureScaled, Bitmap.Config.ARGB_8888));
            // Mesh points are scaled to match the scaled texture.
            for (Point p : m_project.getPoints()) {
                mesh.addPoint(p.scaled(scale));
            }


            Paint snapshotPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // The mesh render is copied as mutable so the overlay can be drawn on it; the result
            // is drawn at full opacity over every frame.
            Bitmap staticSubstrate=mesh.render(Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, true);

            Canvas canvasSub = new Canvas(staticSubstrate);
            canvasSub.drawBitmap(BitmapCodec.composeOverlay(textureScaled,extraTextureScaled,Bitmap.Config.ARGB_8888), 0, 0, snapshotPaint);




            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setFilterBitmap(true);
            paint.setAntiAlias(true);

            // b is never cleared between frames; each frame draws over the previous frame's
            // pixels.
            Bitmap b = Bitmap.createBitmap((int)(m_project.getWidth()*scale), (int)(m_project.getHeight()*scale), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(b);
            canvas.drawBitmap(textureScaled,0,0,paint);

            Bitmap b1, b2;
            int lastP=0;

            for (int i=0; i<m_numViews; i++) {
                // Frame time in ms: frame 45 is at 1500 ms.
                float replayTime = 1000f * i / 30f;



                b1 = StrokeRenderer.getInstance().renderStrokes(mesh, durationMs, 30, replayTime,
                        Bitmap.Config.ARGB_8888);


                // The second pass runs half a loop later and wraps: with durationMs 2000, 1500 ms
                // becomes 500 ms.
                float replayTime2 = (replayTime + (((float)durationMs)/2)) % durationMs;


                b2 = StrokeRenderer.getInstance().renderStrokes(mesh, durationMs, 30, replayTime2,
                        Bitmap.Config.ARGB_8888);





                // Each pass is drawn with the alpha that computeAlpha gives for its own replay
                // time.
                paint.setAlpha(StrokeRenderer.getInstance().computeAlpha(durationMs,replayTime));
                canvas.drawBitmap(b1,0,0,paint);
                paint.setAlpha(StrokeRenderer.getInstance().computeAlpha(durationMs,replayTime2));
                canvas.drawBitmap(b2,0,0,paint);

                paint.setAlpha(255);
                canvas.drawBitmap(staticSubstrate,0,0,paint);


                // A copy is cropped and scaled, so the encoder gets its own bitmap while b keeps
                // accumulating.
                Bitmap bCopy = b.copy(Bitmap.Config.ARGB_8888, true);
                Rect r=cropRect;
                if(r!=null) {
                    // The crop rect is in project coordinates, so it is multiplied by scale: left
                    // 200 at scale 0.5 becomes 100.
                    bCopy=Bitmap.createBitmap(bCopy, (int)(r.left*scale),(int)(r.top*scale),(int)(r.width()*scale),(int)(r.height()*scale));
                }
                Bitmap bCopyScaled = Bitmap.createScaledBitmap(bCopy,outputWidth,outputHeight,true);
                ve.addFrame(bCopyScaled);



                // lastP records the last frame whose progress was published. In mode 1 with 30
                // frames, frame 28 (93 %) is published and frame 29 (97 %) is not.
                if(((float)i)/m_numViews*100.0f <95 || exportMode==0) {
                    //  In export mode 1, progress stops below 95 % until the encoded file has been processed.
                    publishProgress(i, m_numViews);
                    lastP = i;
                }
            }
            // ve is nulled after finish, so the finally block releases it only when encoding
            // stopped early.
            ve.finish();
            ve = null;

            if(exportMode ==1) {
                f = FileExporter.export(f);
                //Keep reporting progress to provide an indication of activity.
                while(true) {
                    // After export, progress restarts at lastP and moves one frame every 200 ms
                    // until it reaches m_numViews. From lastP 28 of 30 that is two updates over
                    // 400 ms, ending at 100 %.
                    Thread.sleep(200);
                    publishProgress(lastP, m_numViews);
                    lastP++;
                    if(lastP>=m_numViews) break;
                }
            }

        }catch (OutOfMemoryError e) {
            // Both handlers report through onError and cancel the task, so AsyncTask calls
            // onCancelled instead of onPostExecute and onComplete is not sent.
            e.printStackTrace();
            if(listener!=null) listener.onError(m_context.getString(R.string.error_outOfMemory));
            cancel(true);
        } catch (Exception e) {
            e.printStackTrace();
            if(listener!=null) listener.onError(e.getMessage());
            cancel(true);
        } finally {
            if(ve!=null) {
                try {
                    ve.release();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
            }
        }

        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        running=false;
        hideProgress();
    }

    public void reportProgress(Integer ... values) {
        super.onProgressUpdate(values);
        // The percentage uses the frame index plus one: index 29 of 60 gives 50.
        if(listener!=null) listener.onProgress(Math.round(((float)(values[0] +1))/m_numViews *100));
    }

    @Override
    public void onPostExecute(Object obj) {
        super.onPostExecute(obj);

        if(m_progress !=null && m_progress.isShowing()) m_progress.dismiss();
        m_progress=null;
        running=false;
        // In mode 1, f is the file returned by FileExporter.export.
        if(listener!=null) listener.onComplete(f);
    }





}
