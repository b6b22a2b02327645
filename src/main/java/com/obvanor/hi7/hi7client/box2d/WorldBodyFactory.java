/*
 * Turns pixel geometry into JBox2D bodies: lengths are divided by Constant.RATE to get metres,
 * degrees become radians, and top-left corners are moved to centres because a body's position is
 * its centre. Each body carries a tag as user data (RectTag or CircleTag), so drawing code can map
 * it back to pixels. switchBody holds the world's monitor while it swaps fixtures, so code that
 * steps the world under the same monitor never sees the body without a fixture.
 */
package com.obvanor.hi7.hi7client.box2d;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Makes the bodies of Circle2DView's world from pixel sizes (Constant.RATE pixels a metre): the
 * static walls, the dynamic circles, and a circle's switch between its normal and zoomed size.
 */
public class WorldBodyFactory
{
    /** A static box with its top-left at (x, y), w by h pixels, turned by angle degrees. */
    public static Body createPolygon( World world , float x , float y , float w , float h , float angle )
    {
        BodyDef def = new BodyDef();
        def.type = BodyType.STATIC;
        // Centre from the top-left corner: x=0, y=0, w=100, h=20 gives a centre at pixel (50, 10),
        // that is 50/RATE and 10/RATE metres.
        def.position.set( ( x + w/2 )/Constant.RATE, ( y + h/2 )/Constant.RATE );
        def.angle = (float) ( angle*Math.PI/180 );
        def.userData = new RectTag( x, y, w, h );
        PolygonShape shape = new PolygonShape();
        // setAsBox takes half-extents, hence w/2 and h/2.
        shape.setAsBox( w/2/Constant.RATE, h/2/Constant.RATE );
        Body body = world.createBody( def );
        // Density 0: a static body has no mass anyway.
        body.createFixture( shape, 0 );
        return body;
    }

    /** A dynamic circle of radius r pixels with its top-left at (x, y), carrying tag. */
    public static Body createCircle( World world , float x , float y , float r , float angle , CircleTag tag )
    {
        BodyDef def = new BodyDef();
        def.type = BodyType.DYNAMIC;
        // A circle's centre sits one radius right of and below its top-left corner.
        def.position.set( ( x + r )/Constant.RATE, ( y + r )/Constant.RATE );
        def.angle = (float) ( angle*Math.PI/180 );
        // fixedRotation stops the circle spinning on contact, and damping 1 slows it so it comes
        // to rest.
        def.fixedRotation = true;
        def.linearDamping = 1f;
        def.userData = tag;
        Body body = world.createBody( def );
        body.createFixture( circle( r ) );
        return body;
    }

    /** Zooms the body's circle in or out (CircleTag.setZoom) and gives it a fixture of the new size. */
    public static void switchBody( Body body , World world )
    {
        synchronized( world )
        {
            CircleTag tag = (CircleTag) body.m_userData;
            // The zoom flag flips first, so tag.getR() below returns the radius for the new state.
            tag.setZoom( !tag.isZoom() );
            if( body.getFixtureList() != null )
            {
                // Only the first fixture is destroyed; circles from createCircle have exactly one.
                body.destroyFixture( body.getFixtureList() );
            }
            body.createFixture( circle( tag.getR() ) );
            // A sleeping body would not react to its new size until something touched it, so it is
            // woken.
            body.setAwake( true );
        }
    }

    private static FixtureDef circle( float r )
    {
        CircleShape shape = new CircleShape();
        // With density 1 the mass grows with r², and restitution 0.5 bounces a circle back at half
        // its speed.
        shape.m_radius = r/Constant.RATE;
        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.density = 1f;
        fixture.friction = 0.3f;
        fixture.restitution = 0.5f;
        return fixture;
    }
}
