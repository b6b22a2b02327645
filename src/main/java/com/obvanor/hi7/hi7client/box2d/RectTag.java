/*
 * Plain holder for a box body's pixel geometry, attached as user data by
 * WorldBodyFactory.createPolygon: width and height are fixed at construction, while x, y and angle
 * have setters so the position can be refreshed.
 */
package com.obvanor.hi7.hi7client.box2d;

/**
 * Drawing state of one box body (the field's walls): top-left x, y, width and height in pixels,
 * and the angle in degrees, synced from the view's physics loop.
 */
public class RectTag
{
    private float x;

    private float y;

    private float w;

    private float h;

    /**
     * Starts at 0; the constructor takes no angle.
     */
    private float angle;

    public RectTag( float x , float y , float w , float h )
    {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    public float getX()
    {
        return x;
    }

    public void setX( float x )
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY( float y )
    {
        this.y = y;
    }

    public float getW()
    {
        return w;
    }

    public float getH()
    {
        return h;
    }

    public float getAngle()
    {
        return angle;
    }

    public void setAngle( float angle )
    {
        this.angle = angle;
    }
}
