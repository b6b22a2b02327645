/*
 * Runs a zero-gravity JBox2D world of circular items inside an Android View, with one thread
 * stepping the physics every 20 ms and invalidating the view, and a PullThread pushing every live
 * circle toward the screen centre every 10 ms. Each circle body carries a CircleTag that logic()
 * keeps in pixel coordinates (metres times 30) and onDraw() paints. Removal is staged: a body is
 * marked deleted, sent left at -140, loses its fixture, then a Clear thread hides it and recycles
 * its frames over two seconds, while logic() destroys deleted bodies once they leave the screen.
 * Most world access locks on world, but onDraw, move and click do not, and the hosting Context
 * must implement CircleCallback.
 */
package com.obvanor.hi7.hi7client.box2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obvanor.hi7.hi7client.network.CommuConst;
import com.obvanor.hi7.hi7client.ui.elements.HomeBaseElement;
import com.obvanor.hi7.hi7client.ui.elements.NewUserElement;
import com.obvanor.hi7.hi7client.ui.elements.UserElement;

import java.util.ArrayList;
import java.util.Random;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;

public class Circle2DView extends View implements Runnable
{
    /**
     * Shared by the physics thread, PullThread, Clear threads and the UI thread; it is also the
     * lock object for every synchronized block in this class.
     */
    public World world;
    public Context context;
    private Thread thread;

    private Paint paint;

    /**
     * Set once the four walls are built so init() runs a single time; the constructor already sets
     * it through initWorld().
     */
    private boolean created = false;

    private PullThread pullThread;

    private float pad = 1;

    private boolean out = false;

    /**
     * Loop condition for both run() and PullThread; cleared by destroy().
     */
    private boolean flag = true;

    private Random random = new Random();

    /**
     * Body under the finger at ACTION_DOWN, compared again at ACTION_UP to recognise a tap on that
     * same body.
     */
    private Body curItem;

    /**
     * Gesture coordinates; keyX holds the furthest x reached in the current horizontal direction
     * and is used to detect reversals.
     */
    float downX , downY , moveX , moveY , changeX , changeY , keyX;

    /**
     * Set once the finger moves more than 30 px from the down point; a drag suppresses the tap
     * action on release.
     */
    private boolean drag;

    /**
     * True while a gesture that started on a circle is in progress.
     */
    public boolean isTouch = false;

    public Circle2DView( Context context ,  AttributeSet attrs )
    {
        super( context, attrs );
        this.context = context;
        paint = new Paint();
        paint.setStyle( Paint.Style.FILL_AND_STROKE );
        paint.setColor( Color.BLACK );
        paint.setAntiAlias( true );
        paint.setStrokeWidth( 3f );
        paint.setDither( true );
        paint.setFilterBitmap( false );
        // initWorld() starts both threads, so the physics loop is already running when the
        // constructor returns.
        this.initWorld();
    }

    /**
     * Number of horizontal direction reversals in the current drag; more than 2 counts as a shake
     * on release.
     */
    int changeNum;

    /**
     * Current horizontal drag direction: 1 for right, -1 for left, 0 until the first move past the
     * threshold.
     */
    int curV;

    /**
     * For type 1 the item starts just off the right edge: x is width + 2r plus up to 60, y within
     * 40 px of the vertical middle, and v is false so it drifts left into view. Example: width 720
     * and radius 50 give x between 820 and 880.
     */
    public CircleTag addItem( Bitmap resource , ArrayList<Bitmap> frames , float radius , Object obj , int type , CircleItemListener listener )
    {
        return this.addItem( resource, frames, radius, obj, type, (float) ( getWidth()+2*radius+Math.random()*60 ), (float) ( getHeight()/2+Math.random()*80-40 ), false, listener );
    }

    /**
     * Type 1 items start at (x, y) and, unless v is true, move left at 40; any other type starts
     * at rest at the screen centre, ignoring x, y and v. Either way the returned tag is also the
     * new body's user data.
     */
    public CircleTag addItem( Bitmap resource, ArrayList<Bitmap> frames , float radius , Object obj , int type , float x, float y , boolean v , CircleItemListener listener )
    {
        Body item;
        if( !created )
        {
            created = true;
            init( CommuConst.screenWidth, CommuConst.screenHeight );
        }
        // The physics thread steps the world concurrently, so bodies are only created while
        // holding its lock.
        synchronized( world )
        {
            if( type == 1 )
            {
                CircleTag tag = new CircleTag( x, y, radius, resource );
                tag.setObj( obj );
                tag.setAnimFrames( frames );
                tag.setListener( listener );
                item = WorldBodyFactory.createCircle( world, tag.getX(), tag.getY(), radius, 0, tag );
                if( !v )
                {
                    item.setLinearVelocity( new Vec2( -40f, 0 ) );
                }
                return tag;
            }
            else
            {
                float ax = CommuConst.screenWidth/2;
                float ay = CommuConst.screenHeight/2;
                CircleTag tag = new CircleTag( ax , ay , radius, resource );
                tag.setObj( obj );
                tag.setAnimFrames( frames );
                tag.setListener( listener );
                item = WorldBodyFactory.createCircle( world, tag.getX(), tag.getY() , radius, 0, tag );
                return tag;
            }
        }
    }

    /**
     * Removes the leftmost live circle whose element's home type is "111111", comparing body x
     * times 30; bodies of other types are skipped. The 100000 starting value lets any body win the
     * first comparison. Returns the removed tag, or null when no body qualifies.
     */
    public CircleTag delete()
    {
        synchronized( world )
        {
            float x = 100000;
            CircleTag tag = null;
            Body item = null;
            for( Body body = world.getBodyList(); body != null; body = body.m_next )
            {
                boolean can = false;
                if( body.m_userData instanceof CircleTag && (!((CircleTag) body.m_userData).isDeleted()) && ((CircleTag) body.m_userData).getObj() != null )
                {
                    if( !( (HomeBaseElement) (( (CircleTag) body.m_userData ).getObj() ) ).getHomeType().equals( "111111" ) )
                    {
                        can = true;
                    }
                    if( !can )
                    {
                        if( x > body.getPosition().x * 30 )
                        {
                            x = body.getPosition().x * 30;
                            item = body;
                        }
                    }
                }
            }

            if( item != null )
            {
                ( (CircleCallback) context ).updateEmotion( (CircleTag) item.m_userData );

                // -140 sends the body left far faster than the -40 arrival speed, so it slides off
                // screen where logic() destroys it.
                item.setLinearVelocity( new Vec2( -140f, 0 ) );

                tag = ( (CircleTag) item.m_userData );
             
                // Destroying the fixture from getFixtureList() removes that collision shape, so
                // the body stops pushing against the remaining circles as it leaves.
                Fixture fixture = item.getFixtureList();
                if( fixture != null )
                {
               	 item.destroyFixture( fixture);
                }
                
                
                
                // Deleted tags are skipped by pull(), move() and the delete searches, and taps on
                // them are ignored; Clear finishes the cleanup on its own thread.
                tag.setDeleted( true );
                ( new Clear( item ) ).start();
            }
            return tag;

        }
    }

    /**
     * Processes, in one pass, each live circle whose home type is not "111111", giving it the same
     * leftward push, fixture removal, deleted flag and Clear thread as delete(), but without
     * calling updateEmotion. Always returns null.
     */
    public CircleTag clearEvent()
    {
        synchronized( world )
        {
            CircleTag tag = null;
            Body item = null;
            for(  Body body = world.getBodyList(); body != null; body = body.m_next )
            {
                boolean can = false;
                if( body.m_userData instanceof CircleTag && (!( (CircleTag) body.m_userData ).isDeleted()) && ( (CircleTag) body.m_userData ).getObj() != null )
                {
                    if( ( (HomeBaseElement) ( ( (CircleTag) body.m_userData ).getObj() ) ).getHomeType().equals( "111111" ) )
                    {
                        can = true;
                    }
                    if( !can )
                    {
                        item = body;
                    }
                }
                if( item != null )
                {
                    item.setLinearVelocity( new Vec2( -140f, 0 ) );
                    tag = (CircleTag)item.m_userData;
                    Fixture fixture = item.getFixtureList();
                    
                    if( fixture != null )
                    {
                   	 item.destroyFixture( fixture );
                    }
                    
                    
                    tag.setDeleted( true );
                    ( new Clear( item ) ).start();
                }
            }
            return null;
        }
    }

    /**
     * Same removal for a given body without the updateEmotion callback; a null body does nothing,
     * and a non-null body must carry a CircleTag.
     */
    public CircleTag clearEvent( Body item )
    {
        synchronized( world )
        {
            CircleTag tag = null;
            if( item != null )
            {
                item.setLinearVelocity( new Vec2( -140f, 0 ) );
                tag = (CircleTag)item.m_userData;
                Fixture fixture;
                if( ( fixture = item.getFixtureList() ) != null )
                {
                	item.destroyFixture( fixture );
                }
                tag.setDeleted( true );
                ( new Clear( item ) ).start();
            }
            return null;
        }
    }

    /**
     * Type 1 matches the first "111111" body whose user id equals obj's; type 2 matches the first
     * "777777" body; any other type matches nothing. isDeleted is not checked here. Returns the
     * removed tag or null.
     */
    public CircleTag delete( NewUserElement obj , int type )
    {
        synchronized( world )
        {
            CircleTag tag = null;
            Body item = null;
            for(  Body body = world.getBodyList(); body != null; body = body.m_next )
            {
                if( body.m_userData instanceof CircleTag && ( (CircleTag) body.m_userData ).getObj() != null )
                {
                    if( type == 1 && ( (HomeBaseElement) ( (CircleTag) body.m_userData ).getObj() ).getHomeType().equals( "111111" ) && ( (NewUserElement) (HomeBaseElement) ( (CircleTag) body.m_userData ).getObj() ).getHomeDataMap().getUserId().equals( obj.getHomeDataMap().getUserId() ) )
                    {
                        item = body;
                        break;
                    }
                    else if( type == 2 && ((HomeBaseElement) ( (CircleTag) body.m_userData ).getObj() ).getHomeType().equals( "777777" ) )
                    {
                        item = body;
                        break;
                    }
                }
            }

            if( item != null )
            {
                ( (CircleCallback) context ).updateEmotion( (CircleTag) item.m_userData );
                item.setLinearVelocity( new Vec2( -140f, 0 ) );
                tag = ( (CircleTag) item.m_userData );
                Fixture fixture = item.getFixtureList();
                if( fixture != null )
                {
               	 item.destroyFixture( fixture );
                }
                
                tag.setDeleted( true );
                ( new Clear( item ) ).start();
            }
            return tag;

        }
    }

    /**
     * Collects every "111111" body whose user's phiz id equals id; a null phiz id never matches,
     * and the list is empty when nothing does.
     */
    public ArrayList<Body> find( String id )
    {
        synchronized( world )
        {
            ArrayList<Body> items = new ArrayList<Body>();
            for(  Body body = world.getBodyList(); body != null; body = body.m_next )
            {
                if( body.m_userData instanceof CircleTag && ( (CircleTag) body.m_userData ).getObj() != null )
                {
                    if( ( (HomeBaseElement) ( (CircleTag) body.m_userData ).getObj() ).getHomeType().equals( "111111" ) )
                    {
                        UserElement element = ( (NewUserElement) (HomeBaseElement) ( (CircleTag) body.m_userData ).getObj() ).getHomeDataMap();
                        if( element.getUserPhizId() != null && element.getUserPhizId().equals( id ) )
                        {
                            items.add( body );
                        }
                    }
                }
            }
            return items;
        }
    }

    /**
     * Removes a given body after notifying updateEmotion; does nothing for null or for a body
     * whose user data Clear has already cleared.
     */
    public void delete( Body item )
    {
        synchronized( world )
        {
            if( item != null && item.m_userData != null )
            {
                item.setLinearVelocity( new Vec2( -140f, 0 ) );
                CircleTag tag = (CircleTag)item.m_userData;

                ( (CircleCallback) context ).updateEmotion( (CircleTag)item.m_userData );
                
                Fixture fixture = item.getFixtureList();
                if( fixture != null )
                {
               	 item.destroyFixture(fixture);
                }
                tag.setDeleted( true );
                ( new Clear( item ) ).start();
            }
        }
    }

    /**
     * Removes every circle body at once, calling updateEmotion for each. The count is read before
     * the loop and each body's m_next is saved first, so the walk covers exactly the bodies
     * present at the start.
     */
    public void clear()
    {
        synchronized( world )
        {
            Body body = world.getBodyList();
            int v = world.getBodyCount();
            for( int i = 0 ; i < v ; i++ )
            {
                Body temp = body.m_next;
                if( body.m_userData instanceof CircleTag )
                {
                    ( (CircleCallback) context ).updateEmotion( (CircleTag) body.m_userData );
                    body.setLinearVelocity( new Vec2( -140f, 0 ) );

                    ( (CircleTag) body.m_userData ).setDeleted( true );
                    ( new Clear( body ) ).start();
                    
                    
                    
                    Fixture fixture = body.getFixtureList();
                    if( fixture != null )
                    {
                   	 body.destroyFixture(fixture);
                    }
                    
                }
                body = temp;
            }
            new Thread(){			
				@Override
				public void run() {
					super.run();
					
					try {
						sleep(2*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();
        }
    }

    private void initWorld()
    {
        // With zero gravity, circles move only through the velocities set here, the drag in move()
        // and the centre pull.
        Vec2 gravity = new Vec2( 0.0f, 0.0f );
        world = new World( gravity );
        world.setAllowSleep( true );
        if( !created )
        {
            created = true;
            init( CommuConst.screenWidth, CommuConst.screenHeight );
        }
        // Both threads start here, so world must already exist and the walls be built before
        // either loop runs.
        thread = new Thread( this );
        thread.start();
        if( pullThread == null )
        {
            pullThread = new PullThread();
        }
        pullThread.start();
    }

    /**
     * Builds four thin bars in pixels: top at one eighth and bottom at seven eighths of the
     * height, both from 800 px left of the screen to 800 px past its right edge, and upright bars
     * at x -801 and width + 800, three quarters of the height tall. With an 800 px high screen the
     * lane runs from y 99 to 700.
     */
    private void init( int screenWidth , int screenHeight )
    {
        WorldBodyFactory.createPolygon( world, -800, screenHeight/8 - 1, screenWidth + 1600, 1, 0 );

        WorldBodyFactory.createPolygon( world, -800, screenHeight/8*7, screenWidth + 1600, 1, 0 );

        WorldBodyFactory.createPolygon( world, -801, -201, 1, screenHeight/4*3, 0 );

        WorldBodyFactory.createPolygon( world, screenWidth + 800, screenHeight/8, 1, screenHeight/4*3, 0 );
    }

    @Override
    public void onDraw( Canvas canvas )
    {
        super.onDraw( canvas );
        // Forces anti-aliasing and bitmap filtering on every draw, although paint itself has
        // filterBitmap off.
        canvas.setDrawFilter( new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG ) );
        // Walks the list by body count without locking world; when m_next is null the walk stays
        // on the last body.
        Body body = world.getBodyList();
        for( int i = 0 ; i < world.getBodyCount() ; i++ )
        {
            if( body != null )
            {
                RectTag tag;
                if( body.m_userData instanceof RectTag )
                {
                    tag = (RectTag) body.m_userData;
                }
                CircleTag title;
                if( body.m_userData instanceof CircleTag )
                {
                    title = (CircleTag) body.m_userData;
                    // Clear sets isRecycle one second before recycling the tag's frames, so
                    // skipping it here stops recycled bitmaps from being drawn.
                    if( !title.isRecycle )
                    {
                        title.drawCircle( canvas, paint );
                    }
                }
            }
            if( body.m_next != null )
                body = body.m_next;
        }
    }

    private void logic()
    {
        synchronized( world )
        {
            // Advances 1/60 s with 20 velocity and 8 position iterations per call.
            world.step( Constant.stepTime, Constant.iteraTions, 8 );
            Body body = world.getBodyList();
            for( int i = 0 ; i < world.getBodyCount() ; i++ )
            {
                if( body.m_userData instanceof RectTag )
                {
                    RectTag tag = (RectTag) body.m_userData;

                    // Box2D gives the body centre in metres; times 30 it becomes pixels, and half
                    // the size is subtracted for the top-left. The angle is converted from radians
                    // to degrees for Canvas.rotate.
                    tag.setX( body.getPosition().x * 30 - tag.getW()/2 );
                    tag.setY( body.getPosition().y * 30 - tag.getH()/2 );

                    tag.setAngle( (float) ( body.getAngle()*180/Math.PI ) );
                }
                else if( body.m_userData instanceof CircleTag )
                {
                    CircleTag tile = (CircleTag) body.m_userData;

                    // A removed body is destroyed only after its centre has passed the left edge,
                    // so it stays visible while sliding out.
                    if( tile.isDeleted() && tile.isOutScreen() )
                    {
                        world.destroyBody( body );
                    }

                    // Tag x and y are the top-left of the bounding square. Example: body x 10 m
                    // and r 40 give tag x 300 - 40 = 260.
                    tile.setX( body.getPosition().x * 30 - tile.getR() );
                    tile.setY( body.getPosition().y * 30 - tile.getR() );
                }
                body = body.m_next;
            }
        }
    }

    /**
     * About 50 loops per second, each advancing physics by 1/60 s; postInvalidate is used because
     * this runs off the UI thread.
     */
    public void run()
    {
        while( flag )
        {
            logic();
            try
            {
                Thread.sleep( 20 );
                this.postInvalidate();

            }
            catch( Exception e )
            {

            }
        }
    }

    /**
     * Both the physics loop and PullThread read flag, so both stop.
     */
    public void destroy()
    {
        flag = false;
    }

    public boolean onTouchEvent( MotionEvent event )
    {
        isTouch = true;

        if( event.getAction() == MotionEvent.ACTION_DOWN )
        {
            downX = event.getX();
            downY = event.getY();
            moveX = downX;
            moveY = downY;
            changeX = moveX;
            changeY = moveY;
            keyX = downX;
            curV = 0;
            changeNum = 0;
            // Returning false below when no circle is hit means this view receives no MOVE or UP
            // for that gesture.
            curItem = click( downX, downY );
            if( curItem == null )
            {
                isTouch = false;
                return false;
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_MOVE )
        {

            float sx = event.getX() - downX;
            float sy = event.getY() - downY;

            // Movements within 30 px of the down point on both axes are ignored, so a slightly
            // shaky tap is still a tap.
            if( Math.abs( sx ) > 30 || Math.abs( sy ) > 30 )
            {
                drag = true;
                if( curV == 0 )
                {
                    if( event.getX() > downX )
                    {
                        curV = 1;
                    }
                    else
                    {
                        curV = -1;
                    }
                }

                // A reversal needs 30 px of travel back from the extreme. Example: moving left,
                // keyX reaches 200; the finger returning to 231 flips curV to 1 and increments
                // changeNum.
                if( curV == -1 )
                {
                    keyX = Math.min( event.getX(), keyX );
                    if( event.getX() - keyX > 30 )
                    {
                        curV = 1;
                        changeNum++;
                    }
                }
                if( curV == 1 )
                {
                    keyX = Math.max( event.getX(), keyX );
                    if( event.getX() + 30 < keyX )
                    {
                        curV = -1;
                        changeNum++;
                    }
                }
                moveX = event.getX();
                moveY = event.getY();
                // Uses total displacement from the down point, not the step since the last event.
                move( sx, sy );
            }
        }
        else if( event.getAction() == MotionEvent.ACTION_UP )
        {
            // A tap requires no drag and the same body still under the down point at release.
            if( curItem != null && !drag && click( downX, downY ) == curItem && curItem.m_userData != null )
            {
                if( ( (CircleTag) curItem.m_userData ).isDeleted() )
                    ;// 不可点击
                else
                {
                    WorldBodyFactory.switchBody(curItem, world);
                }
            }

            drag = false;
            isTouch = false;
            // A horizontal swipe of at least a third of the width refreshes; with width 720 that
            // is 240 px.
            if( Math.abs( event.getX() - downX ) >= CommuConst.screenWidth*1/3 )
            {
                ( (CircleCallback) context ).refresh( null );
            }

            // More than two reversals with less than a third of the width of net travel reports a
            // shake at the down point.
            if( changeNum > 2 && Math.abs( event.getX() - downX ) < CommuConst.screenWidth*1/3 )
                ( (CircleCallback) context ).getEvent( downX, downY );

        }
        return true;
    }

    /**
     * Sets every live circle's velocity to the displacement times 1.6/30, without locking world.
     * Example: sx 90 gives 90 * 1.6 / 30 = 4.8.
     */
    private void move( float sx , float sy )
    {
        for(  Body body = world.getBodyList(); body != null; body = body.m_next )
        {
            if( body.m_userData instanceof CircleTag )
            {
                if( !( (CircleTag) body.m_userData ).isDeleted() )
                    body.setLinearVelocity( new Vec2( sx*0.8f*2/30.0f, sy*0.8f*2/30.0f ) );
            }
        }
    }
    
    

    /**向中心移动
        */
    private void pull( float sx , float sy )
    {
        synchronized( world )
        {
        Body body = world.getBodyList();
        // Walks by body count; when m_next is null the last body is reused for the remaining
        // iterations.
        for( int i = 0 ; i < world.getBodyCount() ; i++ )
        {
            if( body != null && body.m_userData != null )
            {
                if( body.m_userData instanceof CircleTag && !( (CircleTag) body.m_userData ).isDeleted() )
                {
                    // The force grows with the distance of the tag's top-left corner from the
                    // screen centre, divided by 30 and times 20. Example: 300 px to the left of
                    // centre gives 300 / 30 * 20 = 200.
                    Vec2 v = new Vec2( ( CommuConst.screenWidth/2 - ( (CircleTag) body.m_userData ).getX() )/30 * 20.0f, ( CommuConst.screenHeight/2 - ( (CircleTag) body.m_userData ).getY() )/30 * 20.0f );
                    body.applyForce( v, body.getWorldCenter() );
                }
            }
            if( body.m_next != null )
                body = body.m_next;
        }
        }
    }

    /**
     * Returns the first circle, deleted or not, whose bounding square contains the point, or null;
     * reads without locking world.
     */
    private Body click( float sx , float sy )
    {
        for(  Body body = world.getBodyList(); body != null; body = body.m_next )
        {
            if( body.m_userData instanceof CircleTag )
            {
                CircleTag tag = (CircleTag) body.m_userData;
                if( tag.onTouchIn( sx, sy ) )
                {
                    return body;
                }
            }
        }
        return null;
    }

    /**
     * Finishes a removal in two one-second stages, so the body is drawn while it slides away, then
     * hidden, then its frames are recycled.
     */
    class Clear extends Thread
    {
        Body body;

        public Clear( Body body )
        {
            this.body = body;
        }

        public void run()
        {
            try
            {
                Thread.sleep( 1*1000 );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
            if( body.m_userData instanceof CircleTag )
            {
                CircleTag tile = (CircleTag) body.m_userData;
                // Makes onDraw stop drawing the tag before its frames are recycled below.
                tile.isRecycle = true;
                try
                {
                    Thread.sleep( 1*1000 );
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace();
                }
                if( tile.frames != null )
                {
                    for( Bitmap bitmap : tile.frames )
                    {
                        if( bitmap != null && !bitmap.isRecycled() )
                            bitmap.recycle();
                    }
                }
                System.gc();
                synchronized( world )
                {
                    // Nulling user data under the lock detaches the tag: delete(Body) then ignores
                    // the body, and the CircleTag checks in every loop skip it.
                    body.m_userData = null;
                }
            }
        }
    }

    /**
     * Implemented by the hosting Context: refresh follows a wide swipe, getEvent follows a shake,
     * and updateEmotion runs before a removal by delete(), delete(obj, type), delete(Body) and
     * clear().
     */
    public interface CircleCallback
    {
        public void refresh( View v );

        public void getEvent( float x , float y );

        public void updateEmotion( CircleTag tag );
    }

    /**
     * Applies the centre pull every 10 ms until destroy() clears flag.
     */
    class PullThread extends Thread
    {
        //判断线程是否运行
        public boolean isAlive = true;

        /**
         * flag is checked between iterations, and each pull() call takes the world lock.
         */
        public void run()
        {
            while( flag )
            {
                try
                {
                    //就休眠10个毫秒
                    sleep( 10 );
                    pull( 0, 0 );
                }
                catch( InterruptedException e )
                {
                    e.printStackTrace();
                }
            }
        }
    }
}
