/*
 * Stand-in for the TIFF bitmap library's IProgressListener (org.beyka.tiffbitmapfactory): just
 * the callback that mono.org.beyka.tiffbitmapfactory.IProgressListenerImplementor implements.
 */
package org.beyka.tiffbitmapfactory;

public interface IProgressListener
{
	void reportProgress (long p0, long p1);
}
