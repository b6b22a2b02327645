/*
 * Holds the pixel-space draw state of one circle body: the top-left of its bounding square,
 * radius, angle, base bitmap, animation frames, attached element object and listener. Circle2DView
 * writes physics positions into x and y each step, draws the tag through drawCircle, hit-tests
 * touches with onTouchIn, and uses deleted, isRecycle and isOutScreen to stage its removal.
 */
package com.obvanor.hi7.hi7client.box2d;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obvanor.hi7.hi7client.ui.elements.HomeBaseElement;
import com.obvanor.hi7.hi7client.ui.elements.NewUserElement;

import java.util.ArrayList;

public class CircleTag
{
    /**
     * Top-left corner of the 2r by 2r square, not the centre.
     */
    private float x;

    private float y;

    private float r;

    private float angle;

    public Bitmap bitmap;

    private Object obj;

    public ArrayList<Bitmap> frames = new ArrayList<Bitmap>();

    private CircleItemListener listener;

    private int type;

    private boolean deleted;

    private boolean zoom;

    /**
     * Length of the count cycle; drawAnim resets it on each call from the element type.
     */
    private int max = 24;

    /**
     * Number of draws each animation frame stays on screen.
     */
    private int rate = 6;

    private int count = 0;

    public String emotionPath;

    /**
     * Once true, Circle2DView stops drawing this tag.
     */
    public boolean isRecycle = false;

    public boolean moveEnable = true;

    public CircleTag( float x , float y , float r , Bitmap bitmap )
    {
        this.x = x;
        this.y = y;
        this.r = r;
        this.bitmap = bitmap;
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

    public float getR()
    {
        return r;
    }

    public void setR( float r )
    {
        this.r = r;
    }

    public float getAngle()
    {
        return angle;
    }

    public void setAngle( float angle )
    {
        this.angle = angle;
    }

    public void setBitmap( Bitmap bitmap )
    {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public Object getObj()
    {
        return obj;
    }

    public void setObj( Object obj )
    {
        this.obj = obj;
    }

    public void setAnimFrames( ArrayList<Bitmap> frames )
    {
        this.frames = frames;
    }

    public int getType()
    {
        return type;
    }

    public void setType( int type )
    {
        this.type = type;
    }

    public void drawCircle( Canvas canvas , Paint paint )
    {
        canvas.save();
        // Rotates around the centre of the bounding square.
        canvas.rotate( angle, x + r, y + r );
        if( bitmap != null )
        {
            RectF dest = new RectF( x, y, x + r + r, y + r + r );
            canvas.drawBitmap( bitmap, null, dest, paint );
            // Picks the overlay rectangle: the base rectangle for a "111111" element that is not
            // me, an enlarged one for me, and one up and to the left for other types. Example: x
            // 100, y 100, r 40 gives (20, 0, 140, 140) for other types.
            if( obj instanceof HomeBaseElement )
            {
                if( ( (HomeBaseElement) obj ).getHomeType().equals( "111111" ) )
                {
                    if( !((NewUserElement) obj).getHomeDataMap().isMe() )
                    {
                        drawAnim( canvas , dest, paint );
                    }
                    else
                    {
                        RectF dest2 = new RectF( x - 20, y - 15, x + r + 40, y + r + 40 );
                        drawAnim( canvas , dest2, paint );
                    }
                }
                else
                {
                    RectF dest2 = new RectF( x - r*2, y - r*2 - 20, x + r, y + r );
                    drawAnim( canvas , dest2, paint );
                }

            }

        }
        canvas.restore();
    }
    
    /**
     * Shows frame count/rate. With max 24 and rate 6, indices 0 to 3 each last 6 draws. With max
     * 600 and 4 frames, the frames play during the first 24 draws, then nothing is drawn until
     * count wraps.
     */
    public void drawAnim( Canvas canvas , RectF rect , Paint paint )
    {
     
        if( obj instanceof HomeBaseElement )
        {
            if( ( (HomeBaseElement) obj ).getHomeType().equals( "111111" ) )
            {
                if( ! ((NewUserElement) obj).getHomeDataMap().isMe() )
                {
                    max = 600;
                }
                else
                    max = 24;
            }
            else
                max = 24;
        }
            if( frames != null )
            {
                // count advances once per draw and wraps at max.
                count = ++count % max ;
                int id = count/rate;
                if( id < frames.size() && frames.get( id ) != null )
                    canvas.drawBitmap( frames.get( id ), null, rect, paint );
            }
        
    }

    public void setListener( CircleItemListener listener )
    {
        this.listener = listener;
    }

    public CircleItemListener getListener()
    {
        return listener;
    }

    /**
     * True once the horizontal centre x + r is left of 0.
     */
    public boolean isOutScreen()
    {
        if( x + r < 0 )
        {
            return true;
        }
        return false;
    }

    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted( boolean deleted )
    {
        this.deleted = deleted;
    }

    public boolean isZoom()
    {
        return zoom;
    }

    /**
     * Scales r by 3/2 or 2/3 whatever the current zoom state, so repeating a value compounds.
     * Example: 40 becomes 60, then 40 again.
     */
    public void setZoom( boolean zoom )
    {
        if( zoom )
        {
            r = r*3/2;
        }
        else
        {
            r = r*2/3;
        }
        this.zoom = zoom;
    }

    /**
     * Hit-tests the bounding square with strict bounds, not the circle itself.
     */
    public boolean onTouchIn( float sx , float sy )
    {
        return ( sx > x && sx < x + r*2 && sy > y && sy < y + r*2 );
    }
}
