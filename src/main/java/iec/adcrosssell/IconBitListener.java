/*
 * Receives a retrieved-image count and individual icons by index, each with a cache flag.
 */
package iec.adcrosssell;

import android.widget.ImageView;

public interface IconBitListener {
	public void onRetriveImageCount(int count, boolean isCache);
	public void onRetriveImage(int index, ImageView icon, boolean isCache);
}
