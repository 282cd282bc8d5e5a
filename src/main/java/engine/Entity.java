package engine;

/**
 * Game object identified by an int key. The key must be unique among registered entities, because
 * the manager stores them by key.
 */
public class Entity
{
    private int key;
    private int drawOrder, updateOrder;
    private boolean visible, enabled, started, dead;

    /**
     * The key is also used as the starting draw order and update order, so distinct keys start in
     * distinct slots of both.
     */
    public Entity(int key)
    {
        this(key, key);
    }

    private Entity(int key, int drawOrder)
    {
        this(key, drawOrder, key);
    }

    private Entity(int key, int drawOrder, int updateOrder)
    {
        this.key = key;
        this.drawOrder = drawOrder;
        this.updateOrder = updateOrder;
        this.enabled = true;
        this.visible = true;
    }

    public final int getDrawOrder()
    {
        return drawOrder;
    }

    /**
     * For a registered entity, moving the draw order goes through the manager, which keeps its
     * index in step.
     * Otherwise only the field changes.
     */
    public final void setDrawOrder(int newOrder)
    {
        if(EntityManager.getEntities().containsKey(key))
            EntityManager.moveDrawOrder(this, newOrder);
        else
            this.drawOrder = newOrder;
    }

    final void setDrawOrderDirect(int order)
    {
        drawOrder = order;
    }

    public final int getKey()
    {
        return key;
    }

    public final int getUpdateOrder()
    {
        return updateOrder;
    }

    /**
     * Moves the update order on to the next slot, as setDrawOrder does with the draw order. For a
     * registered entity, the manager keeps its index in step.
     */
    public final void fixUpdateOrder()
    {
        if(EntityManager.getEntities().containsKey(key))
            EntityManager.moveUpdateOrder(this, this.updateOrder + 1);
        else
            this.updateOrder = this.updateOrder + 1;
    }

    final void setUpdateOrderDirect(int order)
    {
        updateOrder = order;
    }

    public final boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean val)
    {
        this.visible = val;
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
