package com.syneno.function.camera.engine;

import android.content.Context;

import com.syneno.function.camera.contour.CameraParams;
import com.syneno.function.camera.contour.ControlPoints;

/**
 * The main back-end engine for the camera control.
 */
public class CameraEngine
{
	/** Camera parameters. */
	private CameraParams params = new CameraParams();
	/** Camera control points. */
	private ControlPoints stats = new ControlPoints();

	private Context context;

	/**
	 * One instance, shared by every caller of getInstance.
	 */
	private static CameraEngine instance = null;

	/** Gets the engine instance, creating it on first use. */
	public static CameraEngine getInstance(Context context)
	{
		// Not thread-safe.
		if (instance == null)
		{
			// Only the first caller's context is stored; the contexts passed on later calls are
			// ignored while this instance lives.
			instance = new CameraEngine(context);
		}

		return instance;
	}

	private CameraEngine(Context context)
	{
		this.context = context;
	}

	public CameraParams getParams()
	{
		return params;
	}

	public ControlPoints getStats()
	{
		return stats;
	}

	/**
	 * Replaces the control points that every holder of the shared instance sees.
	 */
	public void setStats(ControlPoints stats) { this.stats = stats; }
}
