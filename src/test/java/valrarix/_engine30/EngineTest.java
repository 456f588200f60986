/*
 * Exercises the engine's GL-side managers under Robolectric against the stubs.Gpu recorder, which
 * keeps shader sources, uniform values and one entry per draw. KTX files written to app storage go
 * through the Renderer's TextureManager, and programs go through its shader manager. A Thing and a
 * RenderTarget draw through the same renderer, and the tests read back what Gpu recorded.
 */
package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Gpu;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test method, so every test starts with empty managers
	 * and caches.
	 */
	private final Renderer renderer = new Renderer();

	@Before
	public void init() {
		ResourceHelper.init(context);
	}

	/** An app file name.ktx: 16 x 8 ETC1 with two mip levels, in the given byte order. */
	private void writeKtx(String name, ByteOrder order, int internalFormat, int faces) throws Exception {
		// The 12 leading bytes and 13 ints make a 64-byte header, and a 4-byte int follows it.
		// Then each of the two levels is written as its byte size followed by that many zero
		// bytes: 64 for 16 x 8 and 16 for 8 x 4, since ETC1 stores 8 bytes per 4 x 4 block.
		ByteBuffer ktx = ByteBuffer.allocate(64 + 4 + 64 + 4 + 16 + 8).order(order);
		ktx.put(new byte[] { (byte)0xAB, 0x4B, 0x54, 0x58, 0x20, 0x31, 0x31, (byte)0xBB, 0x0D, 0x0A, 0x1A, 0x0A });
		// Every int goes through the buffer's byte order, so the big-endian file differs from the
		// little-endian one in each field, yet both must load.
		for (int field : new int[] { 0x04030201, 0, 1, 0, internalFormat, 0x1907, 16, 8, 0, 0, faces, 2, 4 })
			ktx.putInt(field);
		ktx.putInt(0);	// key/value data
		ktx.putInt(64).put(new byte[64]).putInt(16).put(new byte[16]);
		// MODE_PRIVATE puts the file among the app files, which the loader tries last, after raw
		// resources and assets.
		try (FileOutputStream out = context.openFileOutput(name + ".ktx", Context.MODE_PRIVATE)) {
			out.write(ktx.array());
		}
	}

	@Test
	public void ktxFilesLoadInEitherByteOrderAndOnlyAsEtc1In2d() throws Exception {
		writeKtx("little", ByteOrder.LITTLE_ENDIAN, 0x8D64, 1);
		writeKtx("big", ByteOrder.BIG_ENDIAN, 0x8D64, 1);
		writeKtx("rgba", ByteOrder.LITTLE_ENDIAN, 0x8058, 1);
		writeKtx("cube", ByteOrder.LITTLE_ENDIAN, 0x8D64, 6);
		for (String name : new String[] { "little", "big" }) {
			// The manager sets the id from the stub's glGenTextures, so it is nonzero, and it
			// caches the texture under its name.
			Texture texture = renderer.textures.load(name, true, false);
			assertEquals(16, texture.width);
			assertEquals(8, texture.realHeight);
			// realWidth over realHeight: 16 / 8.
			assertEquals(2.0f, texture.getAspectRatio(), 0.0f);
			assertNotEquals(0, texture.id);
			assertEquals(texture, renderer.textures.get(name));
		}
		// Another internal format, or six faces, makes load return null after it deletes the id it
		// generated, and nothing is cached.
		assertNull(renderer.textures.load("rgba", true, false));
		assertNull(renderer.textures.load("cube", true, false));
		// exists only asks whether a loader finds the file, so the cube that failed to load still
		// counts.
		assertTrue(renderer.textures.exists("cube"));
		assertTrue(renderer.textures.exists("night_sky"));
		assertFalse(renderer.textures.exists("daylight"));
	}

	@Test
	public void shadersIncludeFilesTakeDefinesAndFallBackToDef() {
		ShaderProgram2 program = renderer.shaders.createProgram("dots", "particle_basic_vs", "simple_ps", "#define DOTS 2");
		String source = Gpu.source(program.getProgramId());
		assertTrue(source.startsWith("#define DOTS 2\n"));
		// particlePosition comes from the file the vertex shader includes, and its text replaces
		// the include line.
		assertTrue(source.contains("vec4 particlePosition("));
		assertFalse(source.contains("#include"));
		assertTrue(program.hasHandle(32));	// u_vec3_translation, from the included file
		assertFalse(program.hasHandle(1));	// a_normal

		ShaderProgram2 def = renderer.shaders.getProgram("def");
		// Missing shader files compile to the same source as def.
		assertEquals(Gpu.source(def.getProgramId()), Gpu.source(renderer.shaders.createProgram("lost", "lost_vs", "lost_ps").getProgramId()));
		assertEquals(def, renderer.shaders.getProgram("never_made"));
	}

	@Test
	public void aThingDrawsItsMeshWithItsProgramAndTexture() {
		ShaderProgram2 program = renderer.shaders.createProgram("simple", "simple_vs", "simple_ps");
		Thing thing = new Thing();
		thing.programName = "simple";
		thing.meshName = "plane_16x16";
		thing.textureName = "dot2";
		thing.material = new Material();
		thing.position.set(1, 2, 3);
		renderer.applyCamera(new Camera(0));
		// Gpu.draws only grows, so the test remembers its size and reads the entries added after
		// it.
		int draws = Gpu.draws.size();
		thing.draw(renderer);
		assertEquals(draws + 1, Gpu.draws.size());
		// Texture dot2 is bound only because draw loaded it through textureName. The third slot is
		// 0 here, while each blur pass below records a distinct nonzero value there.
		assertArrayEquals(new int[] { program.getProgramId(), renderer.textures.get("dot2").id, 0 }, Gpu.draws.get(draws));
		// In GL's column-major layout, index 14 is the z entry of the last column, where the
		// thing's z of 3 lands.
		assertEquals(3.0f, Gpu.uniform(program.getProgramId(), "u_mtx_modelviewproj")[14], 0.0f);

		// Releasing gives back its texture and its model's
		thing.model = new ParticleEmitter();
		// The model is set only after the draw, yet release frees both textures by name.
		thing.release(renderer);
		assertNull(renderer.textures.get("dot2"));
		assertNull(renderer.textures.get("white_dot"));
	}

	@Test
	public void theBlurRunsAcrossThenUpIntoItsOwnTargetsAndDrawsTheLast() {
		// The height of 128 sets the vertical step of 2 / 128 that is checked below.
		RenderTarget blur = new RenderTarget(256, 128);
		blur.setSamples(3);
		blur.setBlurRadius(2.0f);
		blur.setSize(renderer);
		int program = renderer.shaders.getProgram("blur3").getProgramId();
		assertTrue(Gpu.source(program).contains("#define SAMPLES 3"));

		int draws = Gpu.draws.size();
		// 77 is the input texture id, and the first pass's entry shows it bound.
		blur.blur(renderer, 77);
		List<int[]> passes = Gpu.draws.subList(draws, Gpu.draws.size());
		assertEquals(2, passes.size());
		assertEquals(77, passes.get(0)[1]);
		assertNotEquals(0, passes.get(0)[2]);
		assertNotEquals(passes.get(0)[2], passes.get(1)[2]);
		// Up and down by the radius over the height
		assertArrayEquals(new float[] { 0.0f, 2.0f / 128, 0.0f }, Gpu.uniform(program, "u_vec3_texelsize"), 0.0f);
		// The second pass reads the first's output; draw binds the second's
		int firstOutput = passes.get(1)[1];
		// The second pass reads the texture the first pass wrote.
		assertNotEquals(77, firstOutput);
		// draw only binds; the plane mesh draw below records which texture that was.
		blur.draw();
		renderer.meshes.get("plane_rendertarget").draw(renderer.shaders.getProgram("blur3"));
		int drawn = Gpu.draws.get(Gpu.draws.size() - 1)[1];
		assertNotEquals(0, drawn);
		assertNotEquals(77, drawn);
		// It differs from both the input and the first pass's output, so it is the second pass's
		// target.
		assertNotEquals(firstOutput, drawn);
	}
}
