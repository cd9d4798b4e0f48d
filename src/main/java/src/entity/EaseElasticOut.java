/*
 * Elastic ease-out curve: 0 at the start, then a decaying oscillation that settles around 1.
 */
package src.entity;

import com.badlogic.gdx.math.Interpolation;

public class EaseElasticOut extends Interpolation
{
	@Override
	public float apply( float a ) 
	{
	    return (float) (Math.pow( 2, -10 * a) * Math.sin((a - .075f) * (2 * Math.PI) / .3f) + 1);
    }
}
