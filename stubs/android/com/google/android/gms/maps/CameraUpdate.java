/*
 * Stand-in for Google's map library, which no registry here serves: where the camera is
 * to look, which a map that draws nothing has no use for.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
