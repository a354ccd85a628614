/*
 * Defines a tree of drawable nodes. Each node keeps a position, a size, an alpha and an x/y scale,
 * plus a list of children that it draws in insertion order. Drawing recurses from a root through
 * draw, and a node whose alpha is exactly 0 skips its whole subtree. Four static Property objects
 * expose x (under the name "left"), alpha and the two scales, so Property-based animation code can
 * read and write any node through its getters and setters. Bounds are resolved against the
 * immediate parent's offset only.
 */
package cn.valratia.widget.ownerdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Property;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘制节点的基类
 */
public class BaseView
{
    public static String alphaName = "alpha";
    public static String leftName = "left";
    public static String scaleXName = "scale_x";
    public static String scaleYName = "scale_y";
    /**
     * Set by MainSurfaceView's render thread to its handler; the weak reference does not keep that
     * handler reachable.
     */
    public static WeakReference<Handler> handlerRef;
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected float alpha = 1;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected Paint paint;
    private BaseView parent;
    /**
     * Stays null until the first addChild; it is package-private so NumberView can clear it.
     */
    List<BaseView> children;
    private static Property<BaseView, Float> leftProperty = null;
    private static Property<BaseView, Float> alphaProperty = null;
    private static Property<BaseView, Float> scaleXProperty = null;
    private static Property<BaseView, Float> scaleYProperty = null;

    /**
     * Static initializers run in textual order, so the name strings above are already set when
     * this runs. If this block came before the Property fields, their explicit null initializers
     * would overwrite what it builds.
     */
    static
    {
        initProperties();
    }

    public static Property<BaseView, Float> getLeftProperty()
    {
        return leftProperty;
    }

    public static Property<BaseView, Float> getAlphaProperty()
    {
        return alphaProperty;
    }

    public static Property<BaseView, Float> getScaleXProperty()
    {
        return scaleXProperty;
    }

    public static Property<BaseView, Float> getScaleYProperty()
    {
        return scaleYProperty;
    }

    private static void initProperties()
    {
        // Only x is mapped, under a name that differs from its accessor; y has no property.
        leftProperty = new Property<BaseView, Float>(Float.class, leftName)
        {
            @Override
            public Float get(BaseView object)
            {
                return object.getX();
            }

            @Override
            public void set(BaseView object, Float value)
            {
                object.setX(value);
            }
        };
        alphaProperty = new Property<BaseView, Float>(Float.class, alphaName)
        {
            @Override
            public Float get(BaseView object)
            {
                return object.getAlpha();
            }

            @Override
            public void set(BaseView object, Float value)
            {
                object.setAlpha(value);
            }
        };
        scaleXProperty = new Property<BaseView, Float>(Float.class, scaleXName)
        {
            @Override
            public Float get(BaseView object)
            {
                return object.getScaleX();
            }

            @Override
            public void set(BaseView object, Float value)
            {
                object.setScaleX(value);
            }
        };
        scaleYProperty = new Property<BaseView, Float>(Float.class, scaleYName)
        {
            @Override
            public Float get(BaseView object)
            {
                return object.getScaleY();
            }

            @Override
            public void set(BaseView object, Float value)
            {
                object.setScaleY(value);
            }
        };
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    /**
     * Base drawing paints nothing itself and only forwards to children. Alpha is compared with
     * exactly 0, so even a tiny positive alpha still draws the descendants, and each child checks
     * its own alpha in its own draw.
     */
    public void draw(Canvas canvas)
    {
        if (getAlpha() != 0)
        {
            if (children != null)
            {
                for (BaseView baseView : children)
                {
                    baseView.draw(canvas);
                }
            }
        }
    }

    /**
     * Used for the root node. It leaves paint null and the size zero; base draw never touches
     * paint.
     */
    public BaseView()
    {

    }

    /**
     * paint is created only by this constructor.
     */
    public BaseView(float x, float y, float width, float height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Appends without checking for duplicates or an existing parent. Adding the same node twice
     * draws it twice. A node added to a second parent stays in the first list too, while its
     * parent field points to the last caller.
     */
    public void addChild(BaseView node)
    {
        if (children == null)
        {
            children = new ArrayList<>(16);
        }
        children.add(node);
        node.setParent(this);
    }

    public float getWidth()
    {
        return width;
    }

    public void setAlpha(float alpha)
    {
        this.alpha = alpha;
    }

    public void setParent(BaseView baseView)
    {
        parent = baseView;
    }

    public float getAlpha()
    {
        return alpha;
    }

    public void setScaleX(float scaleX)
    {
        this.scaleX = scaleX;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public void setScaleY(float scaleY)
    {
        this.scaleY = scaleY;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void recycle()
    {
    }

    /**
     * Offsets by the parent's x and y only, not by any grandparent, and ignores scale. Example: a
     * parent at (10,20) and a node at (5,5) of size 30x40 give (15,25)-(45,65).
     */
    public RectF getBounds()
    {
        float px = getParent() != null ? getParent().x : 0;
        float py = getParent() != null ? getParent().y : 0;
        return new RectF(x+px, y+py, px + x + width, py + y + height);
    }

    public BaseView getParent()
    {
        return parent;
    }
}
