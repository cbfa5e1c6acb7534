package com.syneno.function.camera.engine.pixel;

import android.graphics.Bitmap;

import com.syneno.function.camera.contour.Region2;
import com.syneno.function.camera.contour.Triplet;
import com.syneno.utils.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Manages an image as a set of pixels.
 */
public class BitmapProcessor
{	
	/** Dimension of the loaded image. */
	public int width, height;
	/** Source of the image, pixel by pixel. */
	private int[] pixels;
	/** Backup pixel buffer. */
	private int[] backupPixels;
	/** Pixels of a mask image. If the loaded image wasn't used in masking queries, it is null. */
	private int[] maskPixels;
	/** Gets set to true if a mask was given before. */
	private boolean hasMask;
	
	/** When splitting the image in two parts, this two fields cache the average lightness for the two image halves. */
	public int leftLightness, rightLightness;
	/** Is true when the pictures halves have been determined. */
	public boolean splitCached;
	
	// Scale of the loaded image relative to the source; regions are scaled by it.
	private float scale = 1;
	
	/**
	 * Loads a one-scale bitmap processor.
	 */
	public BitmapProcessor(Bitmap bitmap)
	{
		loadBitmap(bitmap);						
	}
	
	/**
	 * Loads a custom-scale image. Worse quality of processing can speed up the process.
	 */
	public BitmapProcessor(Bitmap bitmap, float argScale)
	{
		// scale must be set before loading: the regional methods scale every region by it to map
		// source coordinates onto this smaller buffer.
		scale = argScale;
		
		// The casts truncate: scale 0.5 on a 1001-pixel-wide bitmap gives 500 columns.
		loadBitmap(Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * argScale), (int)(bitmap.getHeight() * argScale), true));
	}
	
	/** Loads a bitmap directly into the instance. The old bitmap is unloaded. */
	public void loadBitmap(Bitmap bitmap)
	{
		// Any mask and the cached half lightness are kept as they are. Set them again for an image
		// of another size.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// One packed ARGB int per pixel, row by row: pixel (x, y) is at y * width + x.
		pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
	}
	
	/** Gets the bitmap back from pixels. Recreates the bitmap each time this method is called, so you'd rather call it once. */
	public Bitmap toBitmap()
	{
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
	
	// ----REGIONAL METHODS ----
	
	/**
	 * Gets the median color from the pixels enclosed in the specified region.
	 * Pixels outside a set mask are not computed.
	 * @return null When the region is empty or no pixel was counted
	 */
	public Triplet medianColor(Region2 argRegion)
	{
		// The region is given in source coordinates and mapped into this buffer using scale, width
		// and height.
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		// Don't work anyway when the region is null.
		if (region.size.width == 0 || region.size.height == 0)
			return null;
		
		ArrayList<Integer> red = new ArrayList<Integer>();
		ArrayList<Integer> green = new ArrayList<Integer>();
		ArrayList<Integer> blue = new ArrayList<Integer>();
		// Unlike averageColor, these bounds are not capped with Math.min, so they rely on the
		// mapped region lying inside the buffer.
		for (int i = Math.round(region.origin.y); i < Math.round(region.origin.y) + Math.round(region.size.height); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.round(region.origin.x) + Math.round(region.size.width); j++)
			{
				// Gets the pixel. If it has alpha = 0, go further.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				// Skipping zero alpha also avoids dividing by zero in the un-premultiply below.
				if (pixelAlpha == 0) continue;
				
				// Also, if there's a mask and that pixel is not valid, go further.
				if (hasMask) if (((maskPixels[(i * width + j)] >> 24) & 0xff) <= 0) continue;
				
				// Stored colors are premultiplied by alpha. For alpha 128 and stored red 64: 255 /
				// 128 * 64 gives 127.
				float toUnMul = 255f / pixelAlpha;
				// Sum the pixels to the appropriate categories
				red.add((int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff)));
				green.add((int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff)));
				blue.add((int)(toUnMul * (pixels[i * width + j] & 0xff)));
			}
		}
		
		// Do jobs on these colors and return.
		Collections.sort(red);
		Collections.sort(green);
		Collections.sort(blue);
		// For an even count the upper middle is taken, e.g. index 2 of 4. Each channel is sorted
		// on its own, so the result need not be a color found in the region.
		if (red.size() > 0)	return new Triplet(red.get(red.size() / 2), green.get(green.size() / 2), blue.get(blue.size() / 2));
		else return null;
	}
	
	/**
	 * Gets the average color from the pixels enclosed in the specified region.
	 * Pixels outside a set mask are not computed.
	 * @return null When the region is empty
	 */
	public Triplet averageColor(Region2 argRegion)
	{
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		// Don't work anyway when the region is null.
		if (region.size.width == 0 || region.size.height == 0)
			return null;
		
		// Clear colors and go to business.
		int redSum = 0, greenSum = 0, blueSum = 0;
		int count = 0;
		for (int i = Math.round(region.origin.y); i < Math.min(height, Math.round(region.origin.y) + Math.round(region.size.height)); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.min(width, Math.round(region.origin.x) + Math.round(region.size.width)); j++)
			{
				// Gets the pixel. If it has alpha = 0, go further.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				if (pixelAlpha == 0) continue;
				
				// Also, if there's a mask and that pixel is not valid, go further.
				if (hasMask) if (((maskPixels[(i * width + j)] >> 24) & 0xff) <= 0) continue;
				
				// Only unmasked, non-transparent pixels are counted, so they alone form the
				// average.
				count++;
				
				// Else, do the stuff, sum up.
				float toUnMul = 255f / pixelAlpha;					
				redSum	+= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				greenSum += (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				blueSum 	+= (int)(toUnMul * (pixels[i * width + j] & 0xff));
			}
		}
		
		// Compute the averages.
		if (count == 0) count += 1;
		// When nothing was counted, count was raised to 1, so this returns (0, 0, 0) rather than
		// null.
		return new Triplet(redSum / count, greenSum / count, blueSum / count);
	}
	
	/**
	 * Computes the average lightness of all active pixels in the region.
	 * The lightness is reckoned by computing the average of MAX(R,G,B) and MIN(R,G,B).
	 */
	public int averageLightness(Region2 argRegion)
	{
		// Returns -1 for an empty region.
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		// Don't work anyway when the region is null.
		if (region.size.width == 0 || region.size.height == 0)
			return -1;
		
		// Clear colors and go to business.
		int lightSum = 0;
		int count = 0;
		for (int i = Math.round(region.origin.y); i < Math.min(height, Math.round(region.origin.y) + Math.round(region.size.height)); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.min(width, Math.round(region.origin.x) + Math.round(region.size.width)); j++)
			{
				// Gets the pixel. If it has alpha = 0, go further.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				if (pixelAlpha == 0) continue;
				
				// Also, if there's a mask and that pixel is not valid, go further.
				if (hasMask) if (((maskPixels[(i * width + j)] >> 24) & 0xff) <= 0) continue;
				
				// Else, do the stuff, sum up.
				float toUnMul = 255f / pixelAlpha;
				int red	= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				int green	= (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				int blue	= (int)(toUnMul * (pixels[i * width + j] & 0xff));
				
				int max = Math.max(Math.max(red, green), blue);
				int min = Math.min(Math.min(red, green), blue);
				
				// Lightness is the mean of the largest and smallest channel: (200, 100, 50) gives
				// 125.
				int lightness = (max + min) / 2;
				
				// [Important]
				// Don't count pixels with zero alpha.
				if (pixelAlpha > 0)
				{
					count++;
					lightSum += lightness;
				}				
			}
		}
		
		// Compute the averages.
		if (count == 0) count += 1;
		return lightSum / count;
	}
	
	/**
	 * Gets the median brightness in the specified region.
	 * Pixels outside a set mask are not computed.
	 * @return -1 when the region is empty, 0 when no pixel was counted
	 */
	public int medianBrightness(Region2 argRegion)
	{
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		// Don't work anyway when the region is null.
		if (region.size.width == 0 || region.size.height == 0)
			return -1;
		
		// Clear colors and go to business.
		ArrayList<Integer> brightness = new ArrayList<Integer>();
		for (int i = Math.round(region.origin.y); i < Math.min(height, Math.round(region.origin.y) + Math.round(region.size.height)); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.min(width, Math.round(region.origin.x) + Math.round(region.size.width)); j++)
			{
				// Gets the pixel. If it has alpha = 0, go further.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				if (pixelAlpha == 0) continue;
				
				// Also, if there's a mask and that pixel is not valid, go further.
				if (hasMask) if (((maskPixels[(i * width + j)] >> 24) & 0xff) <= 0) continue;				
				
				// Else, do the stuff, sum up.
				float toUnMul = 255f / pixelAlpha;
				int red	= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				int green	= (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				int blue	= (int)(toUnMul * (pixels[i * width + j] & 0xff));
				
				// Brightness is the plain mean of the channels: (200, 100, 50) gives 116.
				int bright = (red + green + blue) / 3;
				brightness.add(bright);
			}
		}
		
		// Take the median.
		Collections.sort(brightness);
		{
			if (brightness.size() > 0)
				return brightness.get(brightness.size() / 2);
			else
				return 0;
		}
	}

	/** Computes the histogram range of an image. Useful in determining if the image is either highly-contrasted or not. */
	public int histogramRange(Region2 argRegion)
	{
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		if (region.size.width == 0 || region.size.height == 0)
			return -1;
		
		// Check the histogram.
		int[] histogram = new int[256];
		// Maintain a threshold. If too few pixels are found in a slot, this slot is not taken into account.
		int threshold = (int)((width * height) * 0.001f);
		
		// The threshold is 0.1% of the whole buffer, not of the region: 1000x800 gives 800, and a
		// bin must exceed it to count.
		for (int i = Math.round(region.origin.y); i < Math.round(region.origin.y) + Math.round(region.size.height); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.round(region.origin.x) + Math.round(region.size.width); j++)
			{
				int index = i * width + j;
				// Stored premultiplied values are used, and alpha and mask are not consulted. The
				// mean of three bytes always indexes 0..255.
				int value = (((pixels[index] >> 16) & 0xff) + ((pixels[index] >> 8) & 0xff) + (pixels[index] & 0xff)) / 3;
				histogram[value]++;
			}					
		}
		
		// Find the maxima and minima.
		int maxima = 0, minima = 0;
	
		// Do the first pass, forward, to find the value of the first histogram peak.
		for (int i = 0; i < 256; i++)
		{
			// If no bin passes the threshold, both ends stay 0 and the range is 0.
			if (histogram[i] > threshold)
			{
				minima = i;
				break;
			}
		}
		
		// Do the second pass, backward, to find the value of the last histogram peak.
		for (int i = 255; i >= 0; i--)
		{
			if (histogram[i] > threshold)
			{
				maxima = i;
				break;
			}
		}
		
		// For example, a first peak at 20 and a last peak at 230 give 210.
		return maxima - minima;
	}
	
	/**
	 * Shifts the image colors toward a control color, interpolated from left to right between two triplets,
	 * and moves the lightness of each image half toward the given global lightness.
	 * @param sourceControl - RGB triplet from an image in vector 0 - 255
	 */
	public void applyColorShift(
			Triplet sourceControl,
			Triplet targetControl, 
			float intensity,
			int leftGlobalLightness,
			int rightGlobalLightness)
	{
		// With equal triplets, every pixel uses sourceControl and the left lightness difference,
		// so rightGlobalLightness has no effect.
		boolean hasGradient = (sourceControl.first != targetControl.first
				|| sourceControl.second != targetControl.second
				|| sourceControl.third != targetControl.third);
		
		// In order to use the gradient system, compute the left and right image half lightness.
		int leftAverageLightness;
		int rightAverageLightness;
		// Cached values are used only while splitCached is true. The caller must keep
		// leftLightness and rightLightness matching the current pixels.
		if (splitCached)
		{
			leftAverageLightness = leftLightness;
			rightAverageLightness = rightLightness;
		}
		else
		{
			leftAverageLightness = averageLightness(new Region2(0, 0, width / 2, height));
			rightAverageLightness = averageLightness(new Region2(width / 2, 0, width / 2, height));
		}
			
		// A positive difference brightens that half, and a negative one darkens it.
		int lightnessDifferenceLeft = leftGlobalLightness - leftAverageLightness;
		int lightnessDifferenceRight = rightGlobalLightness - rightAverageLightness;		
		
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++)
			{
				// Gets the pixel. If it has alpha = 0, go further.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				if (pixelAlpha == 0) continue;
				
				// We will select and compute the triplet and lightness difference for this one pixel.
				Triplet triplet = sourceControl;
				int lightnessDifferenceTransform = (int)lightnessDifferenceLeft;
				
				if (hasGradient)
				{
					// Interpolate the triplet and lightness diff between the two vectors.
					triplet = interpolateColor(sourceControl, targetControl, FaceDarkFilter.interpolate((float) j, 0f, width, 0f, 1f));
					lightnessDifferenceTransform = (int)(FaceDarkFilter.interpolate((float) j, 0f, width, lightnessDifferenceLeft, lightnessDifferenceRight));
				}
				
				// Unmultiply the pixel and operate it.
				float toUnMul = 255f / pixelAlpha;
				int red	= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				int green	= (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				int blue	= (int)(toUnMul * (pixels[i * width + j] & 0xff));									
				
				// Image has three primary colors. Measure the saturation of min colors as might as of the max colors.
				int minSyntheticColor = Math.min(Math.min(triplet.first, triplet.second), triplet.third);
				int maxSyntheticColor = Math.max(Math.max(triplet.first, triplet.second), triplet.third);
				
				int minRealColor = Math.min(Math.min(red, green), blue);
				int maxRealColor = Math.max(Math.max(red, green), blue);
				
				float syntheticSaturation = maxSyntheticColor - minSyntheticColor;					
				float realSaturation = maxRealColor - minRealColor;
				
				// Gets the ratio of the two saturations, the smaller one over the larger one.
				float actualFactor;
				// The smaller saturation over the larger keeps the factor at most 1, e.g. real 60
				// and control 120 give 0.5. Both 0 gives 0/0, which is NaN.
				if (realSaturation > syntheticSaturation)
					actualFactor = syntheticSaturation / realSaturation;					
				else
					actualFactor = realSaturation / syntheticSaturation;
				
				// Stabilization for division by zero.
				if (actualFactor == Float.POSITIVE_INFINITY)
				{					
					if (actualFactor > 0) actualFactor = 1;					
					else actualFactor = 0;
				}
				// NaN compares false with 0, so this branch always yields 0: a gray pixel against
				// a gray control color gets no color shift.
				if (Float.isNaN(actualFactor))
				{
					if (actualFactor > 0) actualFactor = 1;
					else actualFactor = 0;
				}					

				// Do the final image corrections.
				int grayValue = (int)((int)(triplet.first + triplet.second + triplet.third) / 3);
				// Adds the control color's offset from its own gray. For control (200, 100, 60),
				// gray is 120, so red gains 80 * intensity * factor.
				red = (int)(red + (triplet.first - grayValue) * intensity * actualFactor);
				green = (int)(green + (triplet.second - grayValue) * intensity * actualFactor);
				blue = (int)(blue + (triplet.third - grayValue) * intensity * actualFactor);
				
				// Also apply the difference in lightness.
				red += lightnessDifferenceTransform;
				green += lightnessDifferenceTransform;
				blue += lightnessDifferenceTransform;
				
				if (red > 255) red = 255;
				if (green > 255) green = 255;
				if (blue > 255) blue = 255;
				if (red < 0) red = 0;
				if (green < 0) green = 0;
				if (blue < 0) blue = 0;
				
				// Multiply the color back.
				float multFactor = pixelAlpha / 255f;
				// The result is premultiplied again with the pixel's unchanged alpha before
				// packing.
				red = (int)(red * multFactor);
				green = (int)(green * multFactor);
				blue = (int)(blue * multFactor);
				
				// Assign the pixels to the final array.
				pixels[i * width + j] = (pixelAlpha << 24) | (red << 16) | (green << 8) | (blue);
			}					
	}

	/** Performs auto-levels on the image, in RGB space. */
	public void autoLevels(Region2 argRegion)
	{
		Region2 region = argRegion.scaleAndClip(scale, width, height);
		
		if (region.size.width == 0 || region.size.height == 0)
			return;
		
		// Transform in A - B boundaries, after validating.
		int[] histogram = new int[256];
		// Maintain a threshold. If too few pixels are found in a slot, this slot is not taken into account.
		int threshold = (int)((width * height) * 0.001f);
		
		for (int i = Math.round(region.origin.y); i < Math.round(region.origin.y) + Math.round(region.size.height); i++)
		{
			for (int j = Math.round(region.origin.x); j < Math.round(region.origin.x) + Math.round(region.size.width); j++)
			{
				int index = i * width + j;
				int value = (((pixels[index] >> 16) & 0xff) + ((pixels[index] >> 8) & 0xff) + (pixels[index] & 0xff)) / 3;
				histogram[value]++;
			}					
		}				
		
		int minBrightness = 0, maxBrightness = 0;
		
		// Do the first pass, forward, to find the value of the first histogram peak.
		for (int i = 0; i < 256; i++)
		{
			if (histogram[i] > threshold)
			{
				minBrightness = i;				
				break;
			}
		}
		
		// Do the second pass, backward, to find the value of the last histogram peak.
		for (int i = 255; i >= 0; i--)
		{
			if (histogram[i] > threshold)
			{
				maxBrightness = i;				
				break;
			}
		}
		
		// Stretch every channel of all pixels between the two peaks.
		int totalTerms = width * height;
		// The whole buffer is stretched. The region only chooses the two peaks.
		for (int i = 0; i < totalTerms; i++)
		{
			// The range between the peaks is stretched to 0..255. For peaks 20 and 230, a value of
			// 125 becomes about 127.
			int red = (int)FaceDarkFilter.interpolate((float)((pixels[i] >> 16) & 0xff), minBrightness, maxBrightness, 0f, 255f);
			int green = (int)FaceDarkFilter.interpolate((pixels[i] >> 8) & 0xff, minBrightness, maxBrightness, 0f, 255f);
			int blue = (int)FaceDarkFilter.interpolate(pixels[i] & 0xff, minBrightness, maxBrightness, 0f, 255f);

			// Values outside the peaks map below 0 or above 255, so they are clamped to one byte
			// before packing.
			if (blue > 255) blue = 255;
			if (green > 255) green = 255;
			if (red > 255) red = 255;
			if (blue < 0) blue = 0;
			if (green < 0) green = 0;
			if (red < 0) red = 0;

			// The alpha byte of the pixel is kept as it is.
			pixels[i] = (red << 16) | (pixels[i] & 0xff000000) | (green << 8) | blue;
		}
	}

	/**
	 * Adjusts saturation in an image relative to a tint color, by certain intensity.
	 * Where a mask is set, its alpha weights the intensity.
	 */
	public void adjustSaturation(float tintIntensity, int tintColor)
	{
		// Gets the pixel. If it has alpha = 0, go further.
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++)
			{
				// Unlike tintWithMask, a mask pixel with alpha 0 leaves the full intensity of 1
				// rather than 0.
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;
				if (pixelAlpha == 0) continue;			

				// Decide the intensity, based on the mask.
				float computedTintIntensity = 1f;
				if (hasMask)
				{
					int alpha = ((maskPixels[i * width + j] >> 24) & 0xff);

					// [Important]
					// Don't use the mask for a zero - alpha mask pixel.
					if (alpha != 0)
					{
						// Use the mask
						computedTintIntensity = ((float)alpha / 0xff);						
					}
				}

				// Else, do the stuff, sum up.
				float toUnMul = 255f / pixelAlpha;
				int red	= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				int green	= (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				int blue	= (int)(toUnMul * (pixels[i * width + j] & 0xff));

				// The channel moves away from tintColor, which is used as a single channel level.
				// For tintColor 128, intensity 0.5 and blue 200: 200 - (-72 * 0.5) = 236. Channels
				// farther from tintColor move more.
				blue = (int) (blue - ((tintColor - blue) * tintIntensity * computedTintIntensity));
				green = (int) (green - ((tintColor - green) * tintIntensity * computedTintIntensity));
				red = (int) (red - ((tintColor - red) * tintIntensity * computedTintIntensity));

				if (blue > 255) blue = 255;
				if (green > 255) green = 255;
				if (red > 255) red = 255;
				if (blue < 0) blue = 0;
				if (green < 0) green = 0;
				if (red < 0) red = 0;

				red = (int) (red * ((float)pixelAlpha / 0xff));
				green = (int) (green * ((float)pixelAlpha / 0xff));
				blue = (int) (blue * ((float)pixelAlpha / 0xff));

				pixels[i * width + j] = (pixelAlpha << 24) | (red << 16) | (green << 8) | blue; 
			}	
	}
	
	/** Tints and desaturates the image, weighted by the mask pixels. */
	public void tintWithMask(int tintColor, float intensity, float desat, int constGrayValue)
	{
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++)
			{
				// Decide the intensity, based on the mask.
				float computedTintIntensity = 0;
				// Without a mask the intensity stays 0, so both the tint and the desaturation have
				// no effect.
				if (hasMask)
				{										
					int alpha = ((maskPixels[i * width + j] >> 24) & 0xff);

					// [Important]
					// Don't touch a zero - alpha pixel.
					if (alpha != 0)
					{
						// Use the mask
						computedTintIntensity = ((float)alpha / 0xff);						
					}
					
				}
				
				int pixelAlpha = (pixels[i * width + j] >> 24) & 0xff;										
				
				// Else, do the stuff, sum up.
				float toUnMul = 255f / pixelAlpha;
				int red	= (int)(toUnMul * ((pixels[i * width + j] >> 16) & 0xff));
				int green	= (int)(toUnMul * ((pixels[i * width + j] >> 8) & 0xff));
				int blue	= (int)(toUnMul * (pixels[i * width + j] & 0xff));										
				
				// Tint part.
				float tintFactor = tintColor * computedTintIntensity;
				red = (int)(red + tintFactor);
				green = (int)(green + tintFactor);
				blue = (int)(blue + tintFactor);
				
				// Do the desaturation part.
				int grayValue = (int)((int)(red + green + blue) / 3);
				
				// desat 1 under a fully opaque mask pixel pulls each channel all the way to
				// grayValue.
				blue = (int) (blue - ((blue - grayValue) * desat * computedTintIntensity));
				green = (int) (green - ((green - grayValue) * desat * computedTintIntensity));
				red = (int) (red - ((red - grayValue) * desat * computedTintIntensity));
				
				if (blue > 255) blue = 255;
				if (green > 255) green = 255;
				if (red > 255) red = 255;
				if (blue < 0) blue = 0;
				if (green < 0) green = 0;
				if (red < 0) red = 0;
					
				// As in desaturate, a zero alpha makes every channel 0 here, after clamping.
				red = (int)(red * (pixelAlpha / 255.0));
				green = (int)(green * (pixelAlpha / 255.0));
				blue = (int)(blue * (pixelAlpha / 255.0));
				
				pixels[i * width + j] = (pixelAlpha << 24) | (red << 16) | (green << 8) | blue; 
			}
	}

	
	
	/**
	 * Applies the blur through multiple passes.<br>
	 * The method iterates the pixels and for each one, computes the average color
	 * of the neighboring pixels. Passes alternate between forward and backward iteration.
	 */
	public void blurPasses(int blurRadius, int passes)
	{
		boolean everySecondPass = false;
		for (int i = 0; i < passes; i++)
		{
			// blurPixel writes in place, so later pixels read neighbors that are already blurred.
			// Alternating the direction spreads that smear both ways.
			if (everySecondPass == false)
			{
				for (int k = 0; k < height; k++)					
					for (int j = 0; j < width; j++)
						blurPixel(j, k, blurRadius, 0);										

				everySecondPass = true;
			}
			else
			{
				for (int k = height - 1; k >= 0; k--)
					for (int j = width - 1; j >= 0; j--)						
						blurPixel(j, k, blurRadius, 1);

				everySecondPass = false;
			}			
		}		
	}
	
	/** Blurs only a single pixel, averaging its vertical and horizontal neighbors. */
	public void blurPixel(int x, int y, int radius, int quadrant)
	{						
		int index = y * width + x;		
		
		int red = 0, green = 0, blue = 0, alpha = 0;
		int itemsProcessed = 0;
		
		// Use the quadrant switch to decide the direction of the neighbor windows.
		if (quadrant == 1)
		{
			// Vertical axis
			for (int i = y - radius; i < y + radius; i++)
				if (i >= 0 && i < height && x >= 0 && x < width)
				{
					// The window is half-open: radius 2 reads rows and columns y-2 to y+1. The
					// center pixel falls in both axes, so it is counted twice.
					int actualIndex = i * width + x;

					alpha	+=	(pixels[actualIndex] >> 24) & 0xff;					
					red	+=	(pixels[actualIndex] >> 16) & 0xff;
					green	+=  (pixels[actualIndex] >> 8) & 0xff;
					blue	+=  pixels[actualIndex] & 0xff;

					itemsProcessed++;
				}

			// Horizontal axis
			for (int i = x - radius; i < x + radius; i++)
				if (i >= 0 && i < width && y >= 0 && y < height)
				{
					int actualIndex = y * width + i;

					alpha	+=	(pixels[actualIndex] >> 24) & 0xff;
					red	+=	(pixels[actualIndex] >> 16) & 0xff;
					green	+=  (pixels[actualIndex] >> 8) & 0xff;
					blue	+=  pixels[actualIndex] & 0xff;

					itemsProcessed++;
				}
		}	
		else
		{
			// Vertical axis
			for (int i = y + radius; i > y - radius; i--)
				if (i >= 0 && i < height && x >= 0 && x < width)
				{
					// This direction reads from y+radius down to y-radius+1, e.g. rows y-1 to y+2
					// for radius 2.
					int actualIndex = i * width + x;

					alpha	+=	(pixels[actualIndex] >> 24) & 0xff;					
					red	+=	(pixels[actualIndex] >> 16) & 0xff;
					green	+=  (pixels[actualIndex] >> 8) & 0xff;
					blue	+=  pixels[actualIndex] & 0xff;

					itemsProcessed++;
				}

			// Horizontal axis
			for (int i = x + radius; i > x - radius; i--)
				if (i >= 0 && i < width && y >= 0 && y < height)
				{
					int actualIndex = y * width + i;

					alpha	+=  (pixels[actualIndex] >> 24) & 0xff;
					red	+=	(pixels[actualIndex] >> 16) & 0xff;
					green	+=  (pixels[actualIndex] >> 8) & 0xff;
					blue	+=  pixels[actualIndex] & 0xff;

					itemsProcessed++;
				}
		}				
		
		// With radius 0 no neighbor is summed and every sum is 0, so the pixel is written as 0.
		if (itemsProcessed == 0) itemsProcessed += 1;
		if (index < pixels.length)
		{
			pixels[index] = ((red / itemsProcessed) << 16) | 
							((green / itemsProcessed) << 8) | 
							((blue / itemsProcessed)) | 
							((alpha / itemsProcessed) << 24);
		}
	}
	
	/** Gets a desaturation over all the pixels by a number from 0 to 255. 0 is no-transform, while 255 leaves a grayscale image. */
	public void desaturate(int desat)
	{
		for (int i = 0; i < pixels.length; i++)
		{
			int actualAlpha = (pixels[i] >> 24) & 0xff;
			
			// Unmultiply...
			int red, blue, green;
			{
				// Unmultiply and operate.
				float toUnMul = 255f / actualAlpha;
				red	= (int)(toUnMul * ((pixels[i] >> 16) & 0xff));
				green	= (int)(toUnMul * ((pixels[i] >> 8) & 0xff));
				blue	= (int)(toUnMul * (pixels[i] & 0xff));

				int grayValue = (red + green + blue) / 3;
				// desat 255 gives a ratio of 1, which is full gray, and 128 moves each channel
				// about halfway.
				float factorRatio = desat / 255f;
				blue = (int)(blue - ((blue - grayValue) * factorRatio));
				green = (int)(green - ((green - grayValue) * factorRatio));
				red = (int)(red - ((red - grayValue) * factorRatio));

				if (blue > 255) blue = 255;
				if (green > 255) green = 255;
				if (red > 255) red = 255;
				if (blue < 0) blue = 0;
				if (green < 0) green = 0;
				if (red < 0) red = 0;
			}
			
			// ... and multiply back.
			red = (int)(red * (actualAlpha / 255f));
			green = (int)(green * (actualAlpha / 255f));
			blue = (int)(blue * (actualAlpha / 255f));
			
			// Reassign the pixel to the processed one
			pixels[i] = (actualAlpha << 24) | (red << 16) | (green << 8) | (blue);											
		}
	}
	
	// ---- END OF REGIONAL METHODS ----

	// ---- MASK METHODS ----

	/** Gets a mask to be used in filtering. Automatically rescales the given image, but might break the aspect ratio. */
	public void setMask(Bitmap argMask)
	{
		maskPixels = null;
		
		if (argMask != null)
		{
			// hasMask must stay true only while maskPixels holds a buffer of width * height.
			hasMask = true;

			// Rescale the image if it's needed.						
			Bitmap pixelBitmap = argMask;
			// Resizing happens only on a size mismatch, so the mask indexes match the pixel buffer
			// one to one, but the aspect ratio can change.
			if (pixelBitmap.getWidth() != width || pixelBitmap.getHeight() != height)
				pixelBitmap = BitmapUtils.resize(pixelBitmap, width, height);					

			// Reload into the pixel array.
			maskPixels = new int[width * height];
			pixelBitmap.getPixels(maskPixels, 0, width, 0, 0, width, height);
		}
		else
		{
			hasMask = false;
		}
		
		// System.gc only requests a collection.
		System.gc();
	}

	// ---- END OF MASK METHODS ----

	/** Clears out the pixel, backup and mask buffers. */
	public void release()
	{
		// Afterwards, every method that reads the pixel buffer fails until loadBitmap is called
		// again.
		pixels = null;
		backupPixels = null;
		maskPixels = null;

		System.gc();
	}
	
	/** Creates a region with the given bounds. */
	public Region2 createRegion(int left, int top, int width, int height)
	{				
		// The region is in source coordinates, since the regional methods scale it. The width and
		// height parameters hide the fields of the same name.
		return new Region2(left, top, width, height);		
	}	
	
	/** 
	 * Gets the interpolation of two triplets.
	 * @param rate - The ratio to be blended in interval [0, 1]. When 0, result is exactly 'first', when 1, result is exactly 'second', anything else - a mix (average-weighted) of the two.
	 * */
	public Triplet interpolateColor(Triplet first, Triplet second, float rate)
	{
		// Clamping means an out-of-range rate yields one of the two end colors.
		if (rate < 0) rate = 0;
		else if (rate > 1) rate = 1;
		
		float invertMinus = 1 - rate;
		Triplet ret = new Triplet();
		// Truncated to int: 100 and 201 at rate 0.5 give 150.
		ret.first = (int)(first.first * invertMinus + second.first * rate);
		ret.second = (int)(first.second * invertMinus + second.second * rate);
		ret.third = (int)(first.third * invertMinus + second.third * rate);
		return ret;		
	}	
}
