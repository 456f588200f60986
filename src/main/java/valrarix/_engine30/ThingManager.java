/*
 * Holds up to 64 Things in fixed slots and updates, draws and releases them in slot order. Things
 * marked dead are nulled out and detached. Every occupied slot lies below count. add, update and
 * draw synchronize on the manager.
 */
package valrarix._engine30;

public class ThingManager
{
	private int count = 0;
	private final Matrix4 scratchTransform = new Matrix4();
	private volatile Thing[] things = new Thing[64];
	
	public synchronized void update(float deltaTime)
	{
		// advance skips Thing.update's enabled and paused check, so paused things still age and
		// move here.
		updateAll(deltaTime, false);
	}
	
	public synchronized void updateAll(float deltaTime, boolean fullUpdate)
	{
		for (int i = 0; i < count; ++i)
		{
			Thing t = things[i];
			if (t == null)
			{
				continue;
			}
			
			if (t.isDead())
			{
				t.detach();
				things[i] = null;
				// count shrinks only when the removed slot is the last one: if slots 1 and 2 of 3
				// both die, count falls to 2 and slot 1 stays empty below it.
				if (count == i + 1)
				{
					--count;
				}
			}
			else
			{
				if (fullUpdate)
				{
					t.update(deltaTime);
				}
				else
				{
					t.advance(deltaTime);
				}
			}
		}
	}
	
	public synchronized void drawAll(Renderer renderer)
	{
		for (int i = 0; i < count; ++i)
		{
			Thing t = things[i];
			if (t == null)
			{
				continue;
			}
			
			t.draw(renderer);
		}
	}

	public synchronized boolean add(Thing thing)
	{
		// The first empty slot is reused, so holes fill before the end grows; adding the same
		// Thing twice takes two slots.
		for (int i = 0; i < things.length; ++i)
		{
			if (things[i] != null)
			{
				continue;
			}
			
			things[i] = thing;
			thing.manager = this;
			if (i >= count)
			{
				count = i + 1;
				
				// Sanity check
				if (count > things.length)
				{
					count = things.length;
				}
			}
			return true;
		}

		Logger.error("ERROR: thingManager out of space!");
		return false;
	}

	public void releaseAll(Renderer renderer)
	{
		for (int i = 0; i < count; ++i)
		{
			Thing t = things[i];
			if (t == null)
			{
				continue;
			}
			
			t.release(renderer);
		}
	}
}
