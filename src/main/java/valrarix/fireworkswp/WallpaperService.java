package valrarix.fireworkswp;

import valrarix._engine30.ResourceHelper;

/**
 * The live-wallpaper service. Its one FireworksRenderer draws for every engine it hands out.
 */
public final class WallpaperService extends android.service.wallpaper.WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();

		// The renderer reads resources as it is made
		ResourceHelper.init(this);
		FireworksRenderer.setInstance(new FireworksRenderer(this));
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}
