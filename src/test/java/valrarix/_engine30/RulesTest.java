/*
 * Checks engine rules by hand-traced numbers: colour ramps, particle interpolation and death,
 * emitter spawning, ThingManager slots, spawn shapes, and the Vector3, Color4 and QuaternionMath
 * helpers. Each test builds its objects directly, with no renderer.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The 1e-5 tolerance absorbs float rounding in the blends.
	 */
	private static void assertColor(float r, float g, float b, float a, Color4 color) {
		assertEquals(r, color.red, 1e-5f);
		assertEquals(g, color.green, 1e-5f);
		assertEquals(b, color.blue, 1e-5f);
		assertEquals(a, color.alpha, 1e-5f);
	}

	private static int active(ParticleEmitter emitter) {
		int count = 0;
		for (Particle p : emitter.particles)
			count += p.active ? 1 : 0;
		return count;
	}

	@Test
	public void colorRampsBlendTheTwoEntriesAroundTheParameter() {
		Color4[] ramp = { new Color4(0, 0, 0, 0), new Color4(1, 0, 0, 1), new Color4(1, 1, 0, 0) };
		Color4 out = new Color4();
		// Three entries leave two gaps: 0.75 * 2 = 1.5 lands halfway between entries 1 and 2,
		// giving (1, 0.5, 0, 0.5).
		ParticleEmitter.sampleColorRamp(out, 0.75f, ramp);
		assertColor(1, 0.5f, 0, 0.5f, out);
		// At 1.0 the result is the last entry itself, not a blend past it.
		ParticleEmitter.sampleColorRamp(out, 1.0f, ramp);
		assertColor(1, 1, 0, 0, out);
	}

	@Test
	public void particlesInterpolateOverTheirLifeThenDie() {
		ParticleEmitter emitter = new ParticleEmitter();
		emitter.startColor.set(0, 0, 0, 1);
		emitter.endColor.set(1, 1, 1, 0);
		Particle p = emitter.particles[0];
		p.reset();
		p.duration = 2;
		p.startVelocity.set(4, 0, 0);
		p.startValue = 10;
		p.endValue = 20;
		p.endScale.set(3, 3, 3);
		p.initInterpolation();
		// 0.5 s of a 2 s duration is t = 0.25. Value 10 + 0.25 * 10 = 12.5, scale 1 + 0.25 * 2 =
		// 1.5, and the colour is a quarter of the way to the end.
		assertTrue(p.update(0.5f));
		assertEquals(3, p.velocity.x, 1e-5f);	// 75% start, 25% end
		// Position moves by the new velocity times the step: 3 * 0.5 = 1.5.
		assertEquals(1.5f, p.position.x, 1e-5f);
		assertEquals(12.5f, p.value, 1e-5f);
		assertEquals(1.5f, p.scale.y, 1e-5f);
		assertColor(0.25f, 0.25f, 0.25f, 0.75f, p.color);

		// Equal start and end values grow by rate instead; a scale of 1 throughout stays put
		p.reset();
		p.rate = 100;
		p.scale.set(7, 7, 7);
		p.initInterpolation();
		p.update(0.5f);
		// A rate of 100 over 0.5 s gives 50.
		assertEquals(50, p.value, 1e-5f);
		assertEquals(7, p.scale.x, 0.0f);
		// Once the particle's age of 1.1 s ends its life, update returns false and clears active.
		assertFalse(p.update(0.6f));
		assertFalse(p.active);
	}

	@Test
	public void burstsSpawnOnceAndContinuousEmittersOnePerLifetime() {
		ParticleEmitter burst = new ParticleEmitter();
		burst.burstCount = 40;
		burst.update(0.1f);
		// A burst of 40 spawns only as many as the 32-slot pool holds, and spawning turns off
		// after it.
		assertEquals(32, active(burst));	// no more than the pool holds
		assertFalse(burst.spawning);
		burst.update(0.1f);
		assertEquals(32, active(burst));

		ParticleEmitter stream = new ParticleEmitter();
		stream.lifetime = 0.1f;
		stream.spawnJitter = 0.0f;
		// With no jitter, one particle spawns per 0.1 s: three by 0.35 s, none more at 0.37 s, and
		// a fourth once 0.41 s passes 0.4.
		stream.update(0.35f);
		assertEquals(3, active(stream));
		stream.update(0.02f);
		assertEquals(3, active(stream));
		stream.update(0.04f);
		assertEquals(4, active(stream));

		// After long frames the staggered newcomers that die at once leave their slots free
		ParticleEmitter slow = new ParticleEmitter();
		slow.lifetime = 0.5f;
		slow.spawnJitter = 0.0f;
		for (int i = 0; i < 20; ++i)
			slow.update(2.6f);
		assertEquals(3, active(slow));
	}

	@Test
	public void thingManagerFillsTheLowestFreeSlotAndDropsTheDead() {
		ThingManager manager = new ThingManager();
		Thing[] things = new Thing[64];
		for (int i = 0; i < 64; ++i) {
			things[i] = new Thing();
			assertTrue(manager.add(things[i]));
		}
		// 64 things fill every slot, so the 65th add is refused.
		assertFalse(manager.add(new Thing()));

		// Expiring marks a thing dead; the next update drops it
		things[5].lifetime = 1;
		// Age 2 passes lifetime 1, so the thing turns dead, but it keeps its slot until the next
		// update.
		manager.update(2);
		assertTrue(things[5].isDead());
		manager.update(1);
		assertNull(things[5].manager);
		// things[6] aged through both updates: 2 + 1.
		assertEquals(3, things[6].age, 0.0f);
		Thing next = new Thing();
		// The freed slot takes the new thing, which leaves the manager full again.
		assertTrue(manager.add(next));
		assertFalse(manager.add(new Thing()));
		manager.update(1);
		assertEquals(1, next.age, 0.0f);
	}

	@Test
	public void spawnShapesPlacePointsBetweenTheirRadiiInTheirPlane() {
		Vector3 p = new Vector3();
		// Normal (0, -1, 0) gives across = (-1, 0, 0) and up = (0, 0, 1), so every velocity lies
		// in the x-z plane with y = 0.
		VelocityRange velocities = new VelocityRange(new Vector3(), new Vector3(0, -1, 0), 7, 12);
		// Tilted a quarter turn, the ring stands across the line of sight
		AngledSpawnShape ring = new AngledSpawnShape(new Vector3(), new Vector3(0, -1, 0), 2, 2, 5, 5, 90);
		for (int i = 0; i < 50; ++i) {
			velocities.applyTo(p);
			assertTrue(p.length() >= 7 && p.length() <= 12);
			assertEquals(0, p.y, 1e-5f);
			ring.modify(p);
			assertTrue(p.length() >= 1.9999f && p.length() <= 5.0001f);
			assertEquals(0, p.z, 1e-5f);
		}
	}

	@Test
	public void vectorRules() {
		assertEquals(90, Vector3.atan2Degrees(0, 1), 1e-4f);
		// x = y = 1 gives 45 degrees; z = 5 plays no part.
		assertEquals(45, new Vector3(1, 1, 5).angle(), 1e-4f);
		Vector3 out = new Vector3(1, 0, 0);
		// out is also the first input, and the result is still x cross y = z.
		Vector3.cross(out, out, new Vector3(0, 1, 0));
		assertEquals(new Vector3(0, 0, 1), out);
		Vector3 zero = new Vector3();
		zero.normalize();
		assertEquals(new Vector3(), zero);
		Vector3 v = new Vector3(3, 0, 4);
		v.normalize();
		assertEquals(1, v.length(), 1e-6f);
	}

	@Test
	public void colorRules() {
		Color4 c = new Color4(0, 0, 0, 1);
		Color4.lerp(c, c, new Color4(1, 1, 1, 0), 0.25f);
		assertColor(0.25f, 0.25f, 0.25f, 0.75f, c);
		// 0.5 * 255 = 127.5 packs as 0x7f, so the fraction is dropped.
		assertEquals(0x7f000000, Color4.packArgb(0, 0, 0, 0.5f));
		c.setFromArgb(0xff80ff00);
		// 0xff80ff00 reads as alpha ff, red 80, green ff, blue 00.
		assertColor(128 / 255f, 1, 0, 1, c);
		// Two numbers are too few, so the colour is left as it was.
		c.parse("255 128", 0, 1 / 255f);
		assertColor(128 / 255f, 1, 0, 1, c);
		// Three numbers set red, green and blue, each scaled by 1/255, and alpha stays 1.
		c.parse("255 128 0", 0, 1 / 255f);
		assertColor(1, 128 / 255f, 0, 1, c);
		// A field that is not a number leaves the colour white.
		c.parse("0 0 x 0", 0, 1);
		assertColor(1, 1, 1, 1, c);
	}

	@Test
	public void quaternionRules() {
		// A quarter turn about z takes x to y
		float s = (float)Math.sqrt(0.5);
		// Quaternions ride in Color4 as (x, y, z, w) in red, green, blue, alpha. (0, 0, sin 45°,
		// cos 45°) turns 90° about z.
		Color4 quarter = new Color4(0, 0, s, s);
		Vector3 v = new Vector3(1, 0, 0);
		QuaternionMath.rotateVector(v, quarter, v);
		assertEquals(0, v.x, 1e-6f);
		assertEquals(1, v.y, 1e-6f);

		Color4 q = new Color4();
		QuaternionMath.conjugate(q, quarter);
		// A unit quaternion times its conjugate is the identity (0, 0, 0, 1).
		QuaternionMath.multiply(q, quarter, q);
		assertColor(0, 0, 0, 1, q);
		QuaternionMath.matrixToQuaternion(q, new Vector3(1, 0, 0), new Vector3(0, 1, 0), new Vector3(0, 0, 1));
		assertColor(0, 0, 0, 1, q);
		// Halfway from no turn to the half turn (0, 0, 1, 0) about z is the quarter turn.
		QuaternionMath.slerp(q, new Color4(0, 0, 0, 1), new Color4(0, 0, 1, 0), 0.5f);
		assertColor(0, 0, s, s, q);
		Color4 point = new Color4(1, 0, 0, 7);
		QuaternionMath.rotatePoint(point, quarter, point);
		// The fourth component, 7, passes through unchanged.
		assertColor(0, 1, 0, 7, point);
	}
}
