/*
 * Renders a fireworks wallpaper scene. Each drawFrame ticks the clock, reloads textures and meshes
 * if settings changed, and eases the camera toward the drag position. It then launches rockets on
 * a timer or from music loudness, updates the particle manager, and draws the background and
 * particles, optionally adding a glow through an offscreen texture and a blur. The
 * SharedPreferences listener only stores values and sets settingsDirty, so unloading and reloading
 * GL resources happens inside drawFrame. drawFrame, onTap, onSharedPreferenceChanged and
 * captureAudio are synchronized on the renderer, so taps and preference changes never run in the
 * middle of a frame.
 */
package valrarix.fireworkswp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.view.MotionEvent;

import valrarix._engine30.AudioAnalyzer;
import valrarix._engine30.BaseRenderer;
import valrarix._engine30.Camera;
import valrarix._engine30.Color4;
import valrarix._engine30.GlConfig;
import valrarix._engine30.Logger;
import valrarix._engine30.RandomUtil;
import valrarix._engine30.RenderTarget;
import valrarix._engine30.RenderTexture;
import valrarix._engine30.ResourceHelper;
import valrarix._engine30.ShaderProgram;
import valrarix._engine30.ShaderProgram2;
import valrarix._engine30.Texture;
import valrarix._engine30.ThingManager;
import valrarix._engine30.Timer;
import valrarix._engine30.Utility;
import valrarix._engine30.Vector3;

public final class FireworksRenderer
		extends BaseRenderer
			implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Set through setInstance; getInstance throws until it has been set.
	 */
	protected static FireworksRenderer instance = null;

	/**
	 * Colours for bursts. FireworkBurst reads only the RGB channels and adds up to 0.6 to each, so
	 * values above 1 are expected downstream.
	 */
	public static final Color4[] PALETTE = new Color4[] {
		new Color4(1, 0, 0, 1.5f),
		new Color4(0, 1, 0, 1.5f),
		new Color4(0, 0, 1, 1.5f),
		new Color4(1, 0.1f, 0.2f, 1.5f),
		new Color4(1, 0.1f, 0.1f, 1.5f),
		new Color4(1, 0.2f, 0.1f, 1.5f),
		new Color4(0.2f, 1, 0.1f, 1.5f),
		new Color4(0.1f, 1, 0.2f, 1.5f),
		new Color4(0.1f, 0.2f, 1, 1.5f),
		new Color4(0.1f, 0.1f, 1, 1.5f),
		new Color4(0.2f, 0.1f, 1, 1.5f),
		new Color4(1, 0.25f, 0.5f, 1.5f),
		new Color4(1, 0.25f, 0.25f, 1.5f),
		new Color4(1, 0.5f, 0.25f, 1.5f),
		new Color4(0.5f, 1, 0.25f, 1.5f),
		new Color4(0.25f, 1, 0.5f, 1.5f),
		new Color4(0.25f, 0.5f, 1, 1.5f),
		new Color4(0.25f, 0.25f, 1, 1.5f),
		new Color4(0.5f, 0.25f, 1, 1.5f),
	};

	protected final Timer clock;
	/**
	 * Created at 256x256 and resized to the surface in loadBackground; drawBloom adds it onto the
	 * screen.
	 */
	protected final RenderTarget blurTarget;

	protected Camera sceneCamera;
	protected Camera screenCamera;

	/**
	 * targetX is the last drag x and smoothX eases toward it. A value of 0.5 centres the camera,
	 * because offsetX works out to horizontalOffset × (smoothX − 0.5).
	 */
	protected float targetX, smoothX;
	protected float fieldOfView;
	/**
	 * Camera pan in world x and z, recomputed by updateCamera every frame and added to each launch
	 * position so fireworks follow the pan.
	 */
	protected float offsetX, offsetY;
	protected String backgroundKey;
	/**
	 * Aspect ratio of the background texture, or 1 when the texture is missing or reports a
	 * non-positive ratio.
	 */
	protected float aspectRatio;
	protected ThingManager particles;

	protected RenderTexture renderTarget;

	protected int burstMode;
	/**
	 * Seconds the current mode lasts, counted from lastModeChange.
	 */
	protected float modeEndTime;
	protected float lastModeChange;

	/**
	 * Seconds from lastLaunch until the next timed launch; it also gates launches in
	 * spawnFromAudio.
	 */
	protected float launchInterval;
	protected float lastLaunch,
			lastTapTime;

	/**
	 * Split from the comma-separated preference. It can be empty or a single empty string, and
	 * launchRandom treats both as having no types.
	 */
	protected String[] fireworkTypes;
	protected String backgroundPath;
	protected boolean perspective;
	protected int launchFrequency;
	protected int burstFrequency;
	protected int spread;
	protected boolean tapEnabled;
	protected boolean musicEnabled;
	protected boolean glowEnabled;

	protected AudioAnalyzer audioAnalyzer;

	protected boolean hasSpectrum;
	/**
	 * Ring buffer holding the last 7 spectra of 1024 bins each, written at historyIndex.
	 */
	protected int[][] spectrumHistory;
	protected int historyIndex;
	protected int[] spectrumSum;
	/**
	 * Multiplier on the audio trigger level. It drops by one per second of frame time down to 0
	 * and is reset to 1.2 after every trigger.
	 */
	private float audioThreshold;

	/**
	 * Set by onCreate and by a real background change; reloadIfDirty clears it after reloading.
	 */
	private boolean settingsDirty;


	public FireworksRenderer(
			Context context) {
		super(context);

		clock = new Timer();
		blurTarget = new RenderTarget(256, 256);

		sceneCamera = new Camera(1);
		screenCamera = new Camera(0);
		targetX = 0.5f;
		smoothX = 0.5f;
		fieldOfView = 45.0f;
		offsetX = 0.0f;
		offsetY = 0.0f;
		backgroundKey = "";
		aspectRatio = 1.0f;

		renderTarget = null;

		burstMode = 0;	// 0 = regular, 1 = burst
		modeEndTime = 10.0f;
		lastModeChange = 0.0f;
		launchInterval = 0.25f;
		lastLaunch = 0.0f;
		lastTapTime = 0.0f;

		fireworkTypes = new String[0];
		backgroundPath = "";
		perspective = true;
		launchFrequency = 5;
		burstFrequency = 5;
		spread = 7;
		tapEnabled = false;
		musicEnabled = false;
		glowEnabled = false;
		settingsDirty = false;

		audioAnalyzer = null;
		hasSpectrum = false;
		audioThreshold = 1.2f;

		spectrumHistory = new int[7][1024];
		historyIndex = 0;
		spectrumSum = new int[1024];

		for (int i = 0; i < spectrumHistory.length; ++i) {
			for (int j = 0; j < 1024; ++j)
				spectrumHistory[i][j] = 0;
		}

		// Registering first and then calling the listener with an empty key loads every setting
		// through the same path that later changes use.
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(this);
		onSharedPreferenceChanged(prefs, "");

		particles = new ThingManager();

		screenCamera.setIdentity();

		blurTarget.setSamples(5);
		blurTarget.setBlurRadius(3.0f);
	}

	public static void setInstance(
			FireworksRenderer instance) {
		FireworksRenderer.instance = instance;
	}

	public static FireworksRenderer getInstance() {
		if (instance == null)
			throw new RuntimeException("Accessing FireworksRenderer instance before it's created!");

		return instance;
	}

	/**
	 * Runs at the start of each frame, so unloading and reloading happen inside drawFrame rather
	 * than inside the preference listener.
	 */
	private void reloadIfDirty() {
		if (settingsDirty) {
			// Reload textures
			renderer.textures.unloadAll();

			// Reload primitives
			renderer.meshes.unloadAll();

			// Reload background
			loadBackground();

			settingsDirty = false;
		}
	}

	/**
	 * Reloads the two plane meshes, resizes the blur buffer to the surface and loads the texture
	 * named by backgroundPath. aspectRatio falls back to 1 when the texture is missing or reports
	 * zero or less, because updateCamera and applyScale divide by it. Existing particles are
	 * released at the end.
	 */
	private void loadBackground() {
		renderer.meshes.loadMesh("plane_16x16");
		renderer.meshes.loadMesh("plane_rendertarget");
		blurTarget.setSize(renderer);

		backgroundKey = backgroundPath;
		renderer.textures.load(backgroundKey, false, true);
		Texture tex = renderer.textures.get(backgroundKey);
		if (tex != null) {
			aspectRatio = tex.getAspectRatio();
			if (aspectRatio <= 0.0f) aspectRatio = 1.0f;
		} else {
			aspectRatio = 1.0f;
		}

		particles.releaseAll(renderer);
	}

	@Override
	public void release() {
		// Unregistering before the base release keeps later preference changes away from a
		// released renderer.
		SharedPreferences prefs = context.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
		prefs.unregisterOnSharedPreferenceChangeListener(this);

		super.release();

		if (audioAnalyzer != null) {
			audioAnalyzer.stop();
			audioAnalyzer.release();
			audioAnalyzer = null;
		}
	}

	@Override
	public void onDrag(
			float x,
			float y) {
		super.onDrag(x, y);
		// Only records the target; updateCamera moves smoothX toward it each frame.
		targetX = x;
	}

	protected void spawnShape(
			float x,
			float y,
			float z,
			float launchZ) {
		// Picks one configured type at random and maps its name to a rocket class, with a plain
		// Rocket for any name not matched. The list must be non-empty for the index; launchRandom
		// checks this before it calls here.
		String fwType = fireworkTypes[RandomUtil.randomRange(0, fireworkTypes.length)];
		Rocket rocket;

		if      (fwType.contentEquals("ring"))
			rocket = new MultiBurstRocket(x, y, z, launchZ);
		else if (fwType.contentEquals("spiral"))
			rocket = new SpiralRocket(x, y, z, launchZ);
		else if (fwType.contentEquals("ringburst"))
			rocket = new SparkRocket(x, y, z, launchZ);
		else if (fwType.contentEquals("sparkle"))
			rocket = new FadeRocket(x, y, z, launchZ);
		else if (fwType.contentEquals("burstsparkle"))
			rocket = new GlowRocket(x, y, z, launchZ);
		else	// "normal" or any unknown type
			rocket = new Rocket(x, y, z, launchZ);

		particles.add(rocket);
	}

	@Override
	public synchronized void onTap(
			float px,
			float py,
			int activity) {
		// Only presses count, and a press within 0.25 s of the last accepted one is ignored.
		// lastTapTime advances even when tap launching is off.
		if (activity == MotionEvent.ACTION_DOWN) {
			if ((clock.time - lastTapTime) > 0.25f) {
				if (tapEnabled) {
					Vector3 point = new Vector3();
					float distance = RandomUtil.randomRange(50.0f, 90.0f);
					// Passes the touch and a random distance of 50–90 to Utility.spherePoint,
					// which fills point. The result is shifted by the camera pan, and the launch z
					// is set equal to the target z.
					Utility.spherePoint(
							point,
							Camera.verticalFov(fieldOfView, getAspect()),
							getWidth(),
							getHeight(),
							px,
							py,
							distance);
					point.x += offsetX;
					point.z += offsetY;

					spawnShape(point.x, point.y, point.z, point.z);
				}

				lastTapTime = clock.time;
			}
		}
	}

	@Override
	public void pause() {
		super.pause();

		// The analyzer is released on pause and recreated in resume, so no capture runs while
		// paused.
		if (audioAnalyzer != null) {
			audioAnalyzer.stop();
			audioAnalyzer.release();
			audioAnalyzer = null;
		}
	}

	protected void updateCamera(
			float dt) {
		// Moves smoothX by a fraction dt × 1.75 of the remaining gap. At 30 fps that is about 5.8%
		// per frame, so the camera glides instead of jumping.
		smoothX += (dt * 1.75f) * (targetX - smoothX);

		if (isPortrait()) {
			fieldOfView = 45.0f;

		} else {
			fieldOfView = 45.0f;
		}

		// The pan range is the part of the background wider or taller than the view. Dividing by
		// 57.2957763671875 converts degrees to radians, and tan(halfFov) × 200 is the visible
		// width at depth 100. For example, screen aspect 0.5 and image aspect 1.0 give
		// horizontalOffset = hf × 2 − hf = hf, one full view width of pan.
		float horizontalOffset = 0.0f;
		float verticalOffset = 0.0f;
		if (perspective) {
			if (aspectRatio > getAspect()) {
				// Horizontal offset
				float hf = (float)Math.tan((Camera.horizontalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d) * 200.0f;
				horizontalOffset = (hf / getAspect() * aspectRatio) - hf;

			} else {	// if (aspectRatio <= getAspect())
				// Vertical offset
				float vf = (float)Math.tan((Camera.verticalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d) * 200.0f;
				verticalOffset = (vf * getAspect() / aspectRatio) - vf;
			}

		} else {
			// No offsets
		}

		// Maps smoothX 0..1 to a pan from minus half to plus half of the range. The vertical pan
		// uses the same drag value with the opposite sign.
		offsetX = (horizontalOffset * -0.5f) + (horizontalOffset * smoothX);
		offsetY = (verticalOffset * 0.5f) - (verticalOffset * smoothX);

		sceneCamera.setAspect(getAspect());
		sceneCamera.setPerspective(Camera.verticalFov(fieldOfView, getAspect()), 2.0f, 500.0f);
		// The eye sits at the pan position on y=0 and looks along +y toward y=100, where
		// applyScale places the background, with z as up.
		sceneCamera.setLookAt(offsetX, 0, offsetY, offsetX, 100.0f, offsetY, 0, 0, 1);

		renderer.applyCamera(sceneCamera);
	}

	@Override
	public void resume() {
		super.resume();

		if (audioAnalyzer == null)
			audioAnalyzer = new AudioAnalyzer(2, 1024, context);
		audioAnalyzer.start();
	}

	protected void spawnFromAudio(
			float dt) {
		// As the multiplier falls, quieter sound becomes able to trigger the longer it stays below
		// the trigger level.
		audioThreshold -= dt;
		if (audioThreshold < 0.0f)
			audioThreshold = 0.0f;

		if (audioAnalyzer != null) {
			float intensity = audioAnalyzer.getIntensity() / 255.0f;
			float minAmp = audioAnalyzer.getMin() / 255.0f;
			float maxAmp = audioAnalyzer.getMax() / 255.0f;

			// Example: min 0.2 and max 0.6 give a midpoint of 0.4. Right after a trigger
			// (multiplier 1.2) intensity must exceed 0.48, but 0.7 s later (multiplier 0.5) it
			// only needs 0.2.
			float spawnThreshold = (maxAmp + minAmp) * 0.5f * audioThreshold;

			Logger.log("Intensity: " + intensity + ", min: " + minAmp + ", max: " + maxAmp + ", spawnThreshold: " + spawnThreshold + ", audioThreshold: " + audioThreshold);

			if (intensity > spawnThreshold) {
				float distance = RandomUtil.randomRange(50.0f, 90.0f);
				float px = RandomUtil.randomRange(-0.9f, 0.9f) * distance * (float)Math.tan((Camera.horizontalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d);
				// spread lowers the bottom of the vertical band: spread 7 gives 0.5 − 1.26 = −0.76
				// up to 0.9 of the visible half-height.
				float py = RandomUtil.randomRange(0.5f - (0.1f * spread) * 1.8f, 0.9f) * distance * (float)Math.tan((Camera.verticalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d);

				// Burst height scales with loudness. py then becomes the depth along y, the axis
				// the camera looks along.
				float z = py * intensity;
				px += offsetX;
				py = distance;

				// A frame with intensity 0.85 or more resets the trigger without launching.
				if (((clock.time - lastLaunch) > launchInterval) && (intensity < 0.85f)) {
					spawnShape(px, py, z, z);
				}

				// Setting lastLaunch one interval back opens the interval check from the next
				// frame on, so audio launches are paced by the trigger level rather than by
				// launchInterval.
				lastLaunch = (clock.time - launchInterval);
				audioThreshold = 1.2f;
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Set background color
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);	// Black

		// Registers the four shader programs that the draw methods look up by name. Marking
		// settings dirty below makes the first frame load the meshes and the background.
		renderer.shaders.createProgram("simple", "simple_vs", "simple_ps");
		renderer.shaders.createProgram("p_basic", "particle_basic_vs", "particle_fireworks_ps");
		renderer.shaders.createProgram("p_fireworks", "particle_fireworks_vs", "particle_fireworks_ps");
		renderer.shaders.createProgram("postblur", "post_pass_vs", "simple_ps");

		renderTarget = new RenderTexture(getWidth(), getHeight(), GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
		settingsDirty = true;
	}

	protected void applyScale(
			float aspectRatio) {
		// Places the background plane at depth 100, where the camera looks, and sizes it from the
		// extent visible at that depth. The parameter shadows the field of the same name;
		// drawBackground passes that field.
		renderer.loadIdentity();
		renderer.translate(0, 100, 0);

		float scale;
		// The four-way test reduces to "perspective with the image no wider than the screen" or
		// "no perspective with the image at least as wide"; isPortrait never changes the outcome.
		if ((isPortrait() && perspective && aspectRatio <= getAspect()) || (isPortrait() && !perspective && aspectRatio >= getAspect())
				|| (!isPortrait() && perspective && aspectRatio <= getAspect()) || (!isPortrait() && !perspective && aspectRatio >= getAspect())) {
			// tan(halfFov) × 100 is the half-extent visible at depth 100, taken across the width
			// here and across the height in the other branch.
			scale = (float)Math.tan((Camera.horizontalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d) * 100.0f / 8.0f;

		} else {
			scale = (float)Math.tan((Camera.verticalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d) * 100.0f / 8.0f;
		}

		if (perspective) {
			if (aspectRatio <= getAspect())
				scale /= aspectRatio;
		} else {
			if (aspectRatio >= getAspect())
				scale /= aspectRatio;
		}

		// In both branches x ends up aspectRatio times the z scale, so the image keeps its
		// proportions.
		renderer.scale(aspectRatio * scale, scale, scale);
	}

	@Override
	public synchronized void drawFrame() {
		clock.tick();
		float dt = clock.delta;

		// Reloading comes before updateCamera, so a new background's aspectRatio is used in the
		// same frame.
		reloadIfDirty();
		updateCamera(dt);

		// Make fireworks launch
		if (musicEnabled) {
			captureAudio();
			spawnFromAudio(dt);
		} else {
			updateLaunchTimers();
		}

		// Update all particles
		particles.update(dt);

		// Draw everything on the screen
		GLES20.glClearColor(1.0f, 0.0f, 1.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Order matters on the glow path. Particles are drawn into renderTarget and blurred first,
		// then the background is drawn to the screen, and the sharp particle texture and the blur
		// are both added with ONE, ONE blending. Without glow, particles are drawn straight over
		// the background.
		if (glowEnabled) {
			renderBlurSource();
			blurPass();

			drawBackground();
			drawGlow();
			drawBloom();
		} else {
			drawBackground();
			particles.drawAll(renderer);
		}
	}

	@Override
	public float getFrameRate() {
		return 30.0f;
	}

	@Override
	protected void resize() {
		super.resize();

		// Replaces the offscreen target with one at the new surface size, releasing the old one
		// first.
		if (renderTarget != null) {
			renderTarget.release();
			renderTarget = null;
		}

		// Create the render target
		renderTarget = new RenderTexture(getWidth(), getHeight(), GLES20.GL_TEXTURE_2D, GLES20.GL_RGBA);
	}

	@Override
	protected GlConfig createConfig() {
		return new GlConfig(false);
	}

	@Override
	public synchronized void onSharedPreferenceChanged(
			SharedPreferences prefs,
			String key) {
		Resources res = ResourceHelper.getResources();
		// An empty or null key, as the constructor sends, refreshes every setting.
		boolean resetAll = TextUtils.isEmpty(key);
		Integer def;
		String setting1;
		String setting2;
		int newIntSetting;

		if (resetAll || TextUtils.equals(key, "pref_fireworks")) {
			// Get which fireworks to display
			setting1 = prefs.getString("pref_fireworks", res.getString(R.string.pref_fireworks_default));
			// A doubled comma leaves an empty entry, which spawnShape maps to a plain Rocket.
			fireworkTypes = setting1.split(",");
		}

		if (resetAll || TextUtils.equals(key, "pref_usecustombg")
				|| TextUtils.equals(key, "pref_custombg")
				|| TextUtils.equals(key, "pref_background")) {
			// Get which background image to use
			setting1 = res.getString(R.string.pref_background_default);
			boolean customBackground = prefs.getBoolean("pref_usecustombg", false);
			setting2 = prefs.getString("pref_custombg", setting1);
			// The custom image is used only when it is enabled and the texture cache already knows
			// the name. Otherwise the standard choice is read, and an empty result falls back to
			// the built-in default.
			if ((customBackground) && (renderer.textures.exists(setting2))) {
				setting1 = setting2;
			} else {	// if ((!customBackground) || (!exists(setting2)))
				setting1 = prefs.getString("pref_background", setting1);	// Standard background image attempt #2 (or hardcoded default)
			}
			if (TextUtils.isEmpty(setting1)) setting1 = res.getString(R.string.pref_background_default);

			// Only a real change sets the dirty flag, so saving the same background again does not
			// unload and reload every texture.
			if (!TextUtils.equals(backgroundPath, setting1)) {
				backgroundPath = setting1;
				settingsDirty = true;
			}
		}

		if (resetAll || TextUtils.equals(key, "pref_fireworksfrequency")) {
			// Change in fireworks frequency setting
			def = Integer.parseInt(ResourceHelper.getString("pref_fireworksfrequency_default"));
			setting1 = prefs.getString("pref_fireworksfrequency", def.toString());
			// Unparseable text falls back to the resource default, and the result is then clamped
			// to 1–10.
			try {
				newIntSetting = Integer.parseInt(setting1);
			} catch (Exception ex) {
				newIntSetting = def;
			}
			if (newIntSetting > 10) newIntSetting = 10;
			else if (newIntSetting < 1) newIntSetting = 1;

			if (newIntSetting != launchFrequency) {
				launchFrequency = newIntSetting;
				// In normal mode, backdating lastLaunch by one interval starts the new frequency
				// with a launch on the next frame.
				if (this.burstMode == 0)
					lastLaunch = (this.clock.time - launchInterval);
			}
		}

		if (resetAll || TextUtils.equals(key, "pref_burstfrequency")) {
			// Change in burst frequency setting
			def = Integer.parseInt(ResourceHelper.getString("pref_burstfrequency_default"));
			setting1 = prefs.getString("pref_burstfrequency", def.toString());
			try {
				newIntSetting = Integer.parseInt(setting1);
			} catch (Exception ex) {
				newIntSetting = def;
			}
			if (newIntSetting > 10) newIntSetting = 10;
			else if (newIntSetting < 0) newIntSetting = 0;

			if (newIntSetting != burstFrequency) {
				burstFrequency = newIntSetting;
				// Backdating lastModeChange by modeEndTime ends the current mode on the next
				// frame, so the new value applies at once. The range is 0–10, and 0 keeps the
				// launcher out of burst mode.
				lastModeChange = (this.clock.time - modeEndTime);
			}
		}

		if (resetAll || TextUtils.equals(key, "pref_fireworksrange")) {
			// Get the fireworks spread
			def = Integer.parseInt(ResourceHelper.getString("pref_fireworksrange_default"));
			setting1 = prefs.getString("pref_fireworksrange", def.toString());
			try {
				newIntSetting = Integer.parseInt(setting1);
			} catch (Exception ex) {
				newIntSetting = def;
			}
			if (newIntSetting > 10) newIntSetting = 10;
			else if (newIntSetting < 1) newIntSetting = 1;

			// Clamped to 1–10; launchRandom and spawnFromAudio use it to widen the vertical launch
			// band downward.
			spread = newIntSetting;
		}

		if (resetAll || TextUtils.equals(key, "pref_fireworksglow")) {
			// Check 'glow' preference
			this.glowEnabled = prefs.getBoolean("pref_fireworksglow", Boolean.parseBoolean(ResourceHelper.getString("pref_fireworksglow_default")));
		}
		if (resetAll || TextUtils.equals(key, "pref_tapfireworks")) {
			// Check the tap launch setting
			this.tapEnabled = prefs.getBoolean("pref_tapfireworks", Boolean.parseBoolean(ResourceHelper.getString("pref_tapfireworks_default")));
		}

		if (resetAll || TextUtils.equals(key, "pref_musicfireworks")) {
			// Check the music-launch setting
			this.musicEnabled = prefs.getBoolean("pref_musicfireworks", Boolean.parseBoolean(ResourceHelper.getString("pref_musicfireworks_default")));
		}
	}

	protected synchronized void captureAudio() {
		if (audioAnalyzer != null) {
			byte[] spectrum = audioAnalyzer.getSpectrum();

			// A spectrum of any other length is skipped and leaves the history unchanged.
			if (spectrum.length != 1024)
				return;

			// Add spectrum to list
			for (int sf = 0; sf < 1024; ++sf) {
				// Masking with 0xff reads each byte as 0–255; the running sums are cleared in the
				// same pass.
				this.spectrumHistory[this.historyIndex][sf] = (spectrum[sf] & 0xff);
				spectrumSum[sf] = 0;
			}

			// Wraps after 7 frames, overwriting the oldest spectrum.
			this.historyIndex = ((this.historyIndex + 1) % spectrumHistory.length);

			// Compute sum
			for (int sf = 0; sf < spectrumHistory.length; ++sf) {
				for (int i = 0; i < 1024; ++i)
					spectrumSum[i] += spectrumHistory[sf][i];
			}

			// Average out
			for (int i = 0; i < 1024; ++i)
				spectrum[i] = (byte)(spectrumSum[i] / spectrumHistory.length);
			this.hasSpectrum = true;
		}
	}

	protected void drawBackground() {
		ShaderProgram2 shader = renderer.shaders.getProgram("simple");
		renderer.useShader(shader);
		// Blending is off so the background overwrites the cleared frame. applyScale sets the
		// model matrix, which updateMatrices must push before the draw.
		GLES20.glDisable(GLES20.GL_BLEND);

		ShaderProgram plane = renderer.meshes.get("plane_16x16");
		applyScale(aspectRatio);
		renderer.updateMatrices();
		renderer.textures.bind(backgroundKey);
		plane.draw(shader);
	}

	protected void renderBlurSource() {
		// Render particles to texture
		renderer.bindTarget(renderTarget, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		particles.drawAll(renderer);
		// Binding null sends drawing back to the screen.
		renderer.bindTarget(null, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
	}

	protected void drawGlow() {
		ShaderProgram2 shader = renderer.shaders.getProgram("simple");
		renderer.useShader(shader);
		shader.setTexture(15, 0);
		renderTarget.bind();
		// Draws plane_rendertarget through screenCamera with an identity model matrix. ONE, ONE
		// blending then adds the particle texture onto the background.
		renderer.applyCamera(screenCamera);
		renderer.loadIdentity();

		// Glow
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		GLES20.glEnable(GLES20.GL_BLEND);

		ShaderProgram plane = renderer.meshes.get("plane_rendertarget");
		renderer.updateMatrices();
		plane.draw(shader);
		// Restores the perspective camera that was swapped out for screenCamera.
		renderer.applyCamera(sceneCamera);
	}

	protected void blurPass() {
		// Bloom effect
		blurTarget.blur(renderer, renderTarget.getTextureId());
		// Rebinds the screen as the target before drawBackground runs.
		renderer.bindTarget(null, GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT, true);
	}

	protected void drawBloom() {
		// Bloom effect
		ShaderProgram2 shaderBlur = renderer.shaders.getProgram("postblur");
		renderer.useShader(shaderBlur);
		shaderBlur.setTexture(15, 0);
		blurTarget.draw();

		// Blend in blur
		GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
		GLES20.glEnable(GLES20.GL_BLEND);
		// Additive blending lays the blur over the sharp particles, which produces the bloom.
		ShaderProgram plane = renderer.meshes.get("plane_rendertarget");
		plane.draw(shaderBlur);
	}

	protected void updateLaunchTimers() {
		// When the current mode expires, normal mode switches to burst for 3–60 s if
		// burstFrequency is above 0, and otherwise stays normal for another 10–500 s.
		if ((this.clock.time - this.lastModeChange) > this.modeEndTime) {
			// Switch states and compute mode end time
			switch (burstMode) {
				case 0:
					if (burstFrequency > 0) {
						burstMode = 1;
						modeEndTime = RandomUtil.randomRange(3.0f, 60.0f);
					} else {	// if (burstFrequency <= 0)
						// Stay in 'normal' mode
						modeEndTime = RandomUtil.randomRange(10.0f, 500.0f);
					}
					break;

				case 1:
					{
						burstMode = 0;
						float duration = 1.0f;
						// On leaving burst mode, normal mode lasts 10 to 500 times duration.
						// burstFrequency 1 gives duration 8 (80–4000 s), 5 gives 1 (10–500 s) and
						// 10 gives 0.1 (1–50 s).
						if (burstFrequency > 0) {
							if (burstFrequency < 5.0f)
								duration = (1.0f - (burstFrequency / 5.0f)) * 10.0f;
							else {
								float divisor = ((burstFrequency - 5) / 5.0f);
								if (divisor > 0.0f)
									duration = 0.1f / divisor;
							}
						}
						modeEndTime = RandomUtil.randomRange(10.0f * duration, duration * 500.0f);
					}
					break;

				default:
					burstMode = 0;
					modeEndTime = RandomUtil.randomRange(10.0f, 500.0f);
					break;
			}

			// A mode switch also opens the launch check right away.
			lastLaunch = (clock.time - launchInterval);
			lastModeChange = this.clock.time;
		}

		if ((clock.time - lastLaunch) > launchInterval) {
			launchRandom();

			// Compute next spawn time
			switch (burstMode) {
				default:
					{
						// Normal-mode interval is 0.25 to 4 times duration. launchFrequency 1
						// gives 10 (2.5–40 s), 4 gives about 1.43, 5 gives 0.1 / 0.0909 = 1.1
						// (0.275–4.4 s) and 10 gives 0.1 (0.025–0.4 s). Listing default first does
						// not stop case 1 from matching.
						float duration = 1.0f;
						if (launchFrequency < 4.5f)
							duration = (1.0f - ((launchFrequency - 1) / 3.5f)) * 10.0f;
						else {
							float divisor = ((launchFrequency - 4.5f) / 5.5f);
							if (divisor > 0.0f)
								duration = 0.1f / divisor;
						}
						launchInterval = RandomUtil.randomRange(0.25f * duration, 4.0f * duration);
					}
					break;

				case 1:
					// Burst mode fires every 0.1–0.35 s, whatever launchFrequency is.
					launchInterval = RandomUtil.randomRange(0.1f, 0.35f);
					break;
			}

			lastLaunch = clock.time;
		}
	}

	protected void launchRandom() {
		// No types, or the single empty string left by an empty preference, means nothing
		// launches.
		if (fireworkTypes.length <= 0)
			return;
		else if ((fireworkTypes.length == 1) && (TextUtils.isEmpty(fireworkTypes[0])))
			return;

		// distance is the depth along y, and px spans 90% of the visible half-width at that depth.
		float distance = RandomUtil.randomRange(50.0f, 90.0f);
		float px = RandomUtil.randomRange(-0.9f, 0.9f) * distance * (float)Math.tan((Camera.horizontalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d);
		// pz is the burst height: spread 1 gives 0.72–0.9 of the visible half-height, and spread
		// 10 gives −0.9 to 0.9.
		float pz = RandomUtil.randomRange(0.9f - (0.1f * spread) * 1.8f, 0.9f) * distance * (float)Math.tan((Camera.verticalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d);
		// The launch height is 1.1 half-heights below centre, just under the bottom edge of the
		// view at that depth.
		float z = -1.1f * distance * (float)Math.tan((Camera.verticalFov(fieldOfView, getAspect()) * 0.5d) / 57.2957763671875d);
		// The pan offsets are added so launches stay in view wherever the camera is panned.
		px += offsetX;
		float py = distance;
		pz += offsetY;
		z += offsetY;

		spawnShape(px, py, pz, z);
	}
}
