package engine;

import java.util.Enumeration;

/**
 * Static registry of entities. Entities are stored by key, and also indexed by draw order
 * and by update order. Adds and removals are queued and applied once per frame.
 */
public final class EntityManager
{
    private SortedIntMap entities;
    private SortedIntMap byDrawOrder;
    private SortedIntMap byUpdateOrder;
    private SortedIntMap pendingAdd;
    private SortedIntMap pendingRemove;
    private static EntityManager instance;

    public static EntityManager getInstance()
    {
        if(instance == null)
            instance = new EntityManager();
        return instance;
    }

    private static EntityManager requireInstance()
    {
        if(instance == null)
            throw new NullPointerException("static instance not initialized yet");
        return instance;
    }

    /**
     * Duplicates are ignored. An entity already registered or already queued is not queued again.
     */
    public static void queueAdd(Entity e)
    {
        EntityManager m = EntityManager.requireInstance();
        if(!EntityManager.contains(e))
            m.pendingAdd.put(e.getKey(), e);
    }

    /**
     * Only entities that are registered or queued for adding can be queued for removal.
     */
    public static void queueRemove(Entity e)
    {
        EntityManager m = EntityManager.requireInstance();
        if(EntityManager.contains(e))
            m.pendingRemove.put(e.getKey(), e);
    }

    private EntityManager()
    {
        this.entities = new SortedIntMap(1, 1);
        this.byDrawOrder = new SortedIntMap(1, 1);
        this.byUpdateOrder = new SortedIntMap(1, 1);
        this.pendingAdd = new SortedIntMap(1, 1);
        this.pendingRemove = new SortedIntMap(1, 1);
    }

    public static SortedIntMap getEntities()
    {
        return requireInstance().entities;
    }

    /**
     * Registers queued entities before the frame's updates. advance() on a new entity only sets
     * its started flag.
     */
    static void flushAdds()
    {
        Enumeration v = getInstance().pendingAdd.elements();
        while(v.hasMoreElements())
        {
            Entity e = (Entity) v.nextElement();
            requireInstance().entities.put(e.getKey(), e);
            // add to the lists sorted by draw order and by update order
            requireInstance().indexDrawOrder(e);
            requireInstance().indexUpdateOrder(e);
            // mark as started
            e.advance();
        }
        requireInstance().pendingAdd.clear();
    }

    static void lateUpdateAll()
    {
        Entity e;
        Enumeration v = EntityManager.requireInstance().byUpdateOrder.elements();
        while(v.hasMoreElements())
        {
            if((e = (Entity) v.nextElement()).isEnabled())
                e.onLateUpdate();
        }
    }

    /**
     * Runs whole fixed steps and returns the leftover time. With a step of 0.0333 s and an
     * accumulator of 0.09, it makes two passes and returns about 0.0233. An exact single step is
     * not run, because the test is strictly greater.
     */
    static float runFixedSteps(float accumulator)
    {
        Entity e;
        Enumeration v;
        while(accumulator > FrameTimer.getFixedStep())
        {
            v = EntityManager.requireInstance().byUpdateOrder.elements();
            while(v.hasMoreElements())
            {
                if((e = (Entity) v.nextElement()).isEnabled())
                    e.onFixedUpdate();
            }
            accumulator -= FrameTimer.getFixedStep();
        }
        return accumulator;
    }

    static void updateAll()
    {
        Entity e;
        Enumeration v = EntityManager.requireInstance().byUpdateOrder.elements();
        while(v.hasMoreElements())
        {
            if((e = (Entity) v.nextElement()).isEnabled())
                e.onUpdate();
        }
    }

    /**
     * Draws visible entities in ascending draw order. Colour and offset are reset before each
     * entity, so settings left by one entity never carry over to the next.
     */
    static void render(Painter painter)
    {
        Entity e;
        Enumeration v = EntityManager.requireInstance().byDrawOrder.elements();
        while(v.hasMoreElements())
        {
            if((e = (Entity) v.nextElement()).isVisible())
            {
                painter.setColor(0);
                painter.setUseOffset(false);
                e.onRender(painter);
            }
        }
    }

    /**
     * Runs after flushGraphics, so a removed entity is still drawn in its last frame. reset()
     * clears started and dead, which lets the entity be added again later.
     */
    static void flushRemovals()
    {
        Enumeration v = requireInstance().pendingRemove.elements();
        while(v.hasMoreElements())
        {
            Entity e = (Entity) v.nextElement();
            // An entity queued for adding in the same frame only leaves that queue; the draw and
            // update order slots belong to registered entities.
            if(!requireInstance().entities.removeKey(e.getKey())) {
                requireInstance().pendingAdd.removeKey(e.getKey());
                continue;
            }
            requireInstance().byDrawOrder.removeKey(e.getDrawOrder());
            requireInstance().byUpdateOrder.removeKey(e.getUpdateOrder());
            e.reset();
        }
        requireInstance().pendingRemove.clear();
    }

    /**
     * Marks every enabled entity dead and calls its onRemoved. Nothing is taken out of the lists
     * here.
     */
    static void killAll()
    {
        Entity e;
        Enumeration v = EntityManager.requireInstance().byUpdateOrder.elements();
        while(v.hasMoreElements())
        {
            if((e = (Entity) v.nextElement()).isEnabled())
                e.markDead();
        }
    }

    /**
     * An entity counts as present while it is only queued for adding.
     */
    public static boolean contains(Entity e)
    {
        if(EntityManager.requireInstance().entities.containsKey(e.getKey()) || EntityManager.requireInstance().pendingAdd.containsKey(e.getKey()))
            return true;

        return false;
    }

    static void moveDrawOrder(Entity e, int newOrder)
    {
        if(EntityManager.requireInstance().byDrawOrder.containsKey(e.getDrawOrder()))
        {
            if(((Entity) EntityManager.requireInstance().byDrawOrder.get(e.getDrawOrder())).getKey() == e.getKey())
                EntityManager.requireInstance().byDrawOrder.removeKey(e.getDrawOrder());
            e.setDrawOrderDirect(newOrder);
            EntityManager.requireInstance().indexDrawOrder(e);
        }
    }

    protected static void moveUpdateOrder(Entity e, int newOrder)
    {
        if(EntityManager.requireInstance().byUpdateOrder.containsKey(e.getUpdateOrder()))
        {
            if(((Entity) EntityManager.requireInstance().byUpdateOrder.get(e.getUpdateOrder())).getKey() == e.getKey())
                EntityManager.requireInstance().byUpdateOrder.removeKey(e.getUpdateOrder());
            e.setUpdateOrderDirect(newOrder);
            EntityManager.requireInstance().indexUpdateOrder(e);
        }
    }

    /**
     * Each draw order slot holds one entity. If the slot is taken by another entity, setDrawOrder
     * is tried with the order + 1, which repeats until a free slot is found.
     */
    private void indexDrawOrder(Entity e)
    {
        if(!this.byDrawOrder.containsKey(e.getDrawOrder()))
            this.byDrawOrder.put(e.getDrawOrder(), e);
        else if(((Entity) this.byDrawOrder.get(e.getDrawOrder())).getKey() != e.getKey())
            e.setDrawOrder(e.getDrawOrder() + 1);
    }

    /**
     * Each update order slot holds one entity. If the slot is taken by another entity,
     * fixUpdateOrder is called instead of inserting.
     */
    private void indexUpdateOrder(Entity e)
    {
        if(!this.byUpdateOrder.containsKey(e.getUpdateOrder()))
            this.byUpdateOrder.put(e.getUpdateOrder(), e);
        else if(((Entity) this.byUpdateOrder.get(e.getUpdateOrder())).getKey() != e.getKey())
            e.fixUpdateOrder();
    }
}
