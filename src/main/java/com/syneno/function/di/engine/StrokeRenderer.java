package com.syneno.function.di.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.syneno.function.di.model.Point;
import com.syneno.function.di.model.TexturedTriangle;
import com.syneno.function.di.util.TriangleMesh;

/**
 * Single shared renderer that holds the fade settings.
 */
public class StrokeRenderer {
	private static StrokeRenderer INSTANCE = null;
	private int maxAlpha = 255;
	private int fadePercent = 50;

	private StrokeRenderer() {}

	public static StrokeRenderer getInstance() {
		if (INSTANCE == null)
			INSTANCE = new StrokeRenderer();
		return INSTANCE;
	}


	/**
	 * Calculate the stroke transparency by its position: it fades in during the first
	 * fadePercent of the frames and fades out during the last fadePercent.
	 *
	 * @param total total number of frames this point has
	 * @param frame current frame offset
	 * @return alpha value to use in this exact frame
	 */
	public int computeAlpha(int total, float frame) {
		// Integer division truncates first: total 10 gives percent 5 and transition 51. Frame 2
		// then gives 102, and frame 7 gives 255 − 102 = 153.
		float percent = ((fadePercent * total)/100);
		float transition = maxAlpha/percent;
		int alpha = maxAlpha;
		if (frame >= total - percent)//condição pra jogar nas animação de saida
			alpha += Math.round((total-percent - frame) * transition);
		else if (frame < percent)//condição pra jogar nas animação de entrada
			alpha = Math.round(transition * frame);
		return alpha;
	}

	/**
	 * Moves the non-static points of the mesh and draws its triangles into a new bitmap
	 *
	 * @param mesh the mesh to render
	 * @param frames number of frames
	 * @param scaleY time factor
	 * @param scaleX time offset
	 * @param config the configuration of the image
	 * @return the rendered image
	 */
	public Bitmap renderStrokes(TriangleMesh mesh, int frames, float scaleY,
			float scaleX, Bitmap.Config config) {
		//this is the interpolation length
		int SpeedY = (int)Math.ceil((scaleY*frames)/1000f);
		// For example, scaleY 100 and 30 frames give SpeedY 3, and scaleX 15 gives SpeedX 2.
		int SpeedX = (int)Math.ceil((scaleX*scaleY)/1000f);

		float inicialX, inicialY;
		// Moves every point except the static ones
		for (Point p : mesh.getPoints()) {
			if(p.isStatic() != true){
				// The start mirrors the current position away from the end (x 10, end 20 gives 0).
				// The point then moves SpeedX/SpeedY of the way to the end: 2/3 gives about 13.3.
				inicialX = p.getX() - (p.getEndX()-p.getX())/(1f);
				inicialY = p.getY() - (p.getEndY()-p.getY())/(1f);
				p.setPosition(inicialX + ((p.getEndX()-inicialX)/SpeedY)*SpeedX,
						inicialY + SpeedX*((p.getEndY()-inicialY)/SpeedY));
			}
		}

		// The output matches the mesh bitmap's size and uses the requested config.
		Bitmap indexMap = Bitmap.createBitmap(
				mesh.getBitmap().getWidth(),
				mesh.getBitmap().getHeight(),
				config);
		Canvas indexCanvas = new Canvas(indexMap);

		// Draw the triangles into the new bitmap
		for (TexturedTriangle t : mesh.getTriangles()) {
			if (!t.allStatic())
				t.drawWarped(indexCanvas, config);
		}

		return indexMap;
	}

}
