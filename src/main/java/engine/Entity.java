package engine;

/**
 * Game object identified by an int key. The key must be unique among registered entities, because
 * the manager stores them by key.
 */
public class Entity
{
    private int key;
    private int x, z;
    private boolean visible, enabled, started, dead;

    /**
     * The key is also used as the starting x and z, so distinct keys start in distinct x and z
     * slots.
     */
    public Entity(int key)
    {
        this(key, key);
    }

    private Entity(int key, int x)
    {
        this(key, x, key);
    }

    private Entity(int key, int x, int z)
    {
        this.key = key;
        this.x = x;
        this.z = z;
        this.enabled = true;
        this.visible = true;
    }

    public final int getX()
    {
        return x;
    }

    /**
     * For a registered entity, moving x goes through the manager, which keeps the x index in step.
     * Otherwise only the field changes.
     */
    public final void setX(int newX)
    {
        if(EntityManager.getEntities().containsKey(key))
            EntityManager.moveX(this, newX);
        else
            this.x = newX;
    }

    final void setXDirect(int _x)
    {
        x = _x;
    }

    public final int getKey()
    {
        return key;
    }

    public final int getZ()
    {
        return z;
    }

    /**
     * Moves z on to the next slot, as setX does with x. For a registered entity, the manager keeps
     * the z index in step.
     */
    public final void fixZ()
    {
        if(EntityManager.getEntities().containsKey(key))
            EntityManager.moveZ(this, this.z + 1);
        else
            this.z = this.z + 1;
    }

    final void setZDirect(int _z)
    {
        z = _z;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public void setVisible2(boolean val)
    {
        this.visible = val;
    }

    /** The name level 3 uses for setVisible2. */
    public final void setVisible(boolean val)
    {
        this.setVisible2(val);
    }

    public final boolean isEnabled()
    {
        return enabled;
    }

    public final boolean isDead()
    {
        return this.dead;
    }

    /**
     * The first call only marks the entity as started. Later calls run onDestroy once for an
     * entity marked dead.
     */
    final void advance()
    {
        if(started)
        {
            if(dead)
            {
                dead = false;
                this.onDestroy();
            }
        }
        else
        {
            this.started = true;
        }
    }

    /**
     * Clears the lifecycle flags so that a removed entity can be added again.
     */
    final void reset()
    {
        this.started = false;
        this.dead = false;
    }

    /**
     * Only sets the flag and calls onRemoved. Removing the entity from the lists needs
     * queueRemove.
     */
    final void markDead()
    {
        this.dead = true;
        this.onRemoved();
    }

    public void onRemoved()
    {
        // Do nothing
    }

    public void onDestroy()
    {
        // Do nothing
    }

    public void onLateUpdate()
    {
        // Do nothing
    }

    public void onFixedUpdate()
    {
        // Do nothing
    }

    public void onUpdate()
    {
        // Do nothing
    }

    public void onRender(Painter g)
    {
        // Do nothing
    }
}
