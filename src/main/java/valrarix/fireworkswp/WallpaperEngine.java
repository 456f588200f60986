/*
 * Live-wallpaper engine that hands the shared FireworksRenderer instance to the base engine and
 * turns on touch events once its surface is created.
 */
package valrarix.fireworkswp;

import android.view.SurfaceHolder;

import valrarix._engine30.BaseWallpaperEngine;

final class WallpaperEngine extends BaseWallpaperEngine {

	final WallpaperService wallpaperService;

	WallpaperEngine(WallpaperService service) {		
		super(service, FireworksRenderer.getInstance());
		
		wallpaperService = service;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		
		setTouchEventsEnabled(true);
	}
}
