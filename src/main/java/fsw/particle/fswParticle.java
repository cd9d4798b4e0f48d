/*
 * Simulates one particle's position, rotation and fade over time. Callers set it up with
 * applyImpulse, initGravity, initRotation and fade, then call start. After any start delay, update
 * advances the particle each frame until its lifetime runs out. reset returns it to the idle done
 * state for reuse, and update ignores a done particle.
 */
package fsw.particle;

public class fswParticle {
	public float userTimer;
	public float rotation;
	public float x,y;
	public float alpha;

	private float alphaEnd;
	private float alphaStart;
	private double life;
	private double time;
	private double dir;
	private double speed;
	private double gravity;
	private double gravitySpeed;
	private double rotSpeed;
	private boolean bDone;
	private float alphaSpeed;
	private float alphaDelay;
	private float delay;

	public fswParticle() {
		reset();
	}
	
	public void reset() {
		userTimer = 0;
		rotation = 0;
		x = 0;
		y = 0;

		alphaStart = 1;
		alpha = 1;
		life = 0;
		time = 0;
		dir = 0;
		speed = 0;
		gravity = 0;
		gravitySpeed = 0;
		rotSpeed = 0;
		rotation = 0;
		alphaSpeed = 0;
		alphaDelay = 0;
		delay = 0;
		bDone = true;
	}
	
	public void update(double dt) {
		if(bDone) return;
		// While delayed, the frame only counts the delay down. Lifetime, motion and fade wait
		// until it ends.
		if(delay > 0) {
			delay -= dt;
			return;
		}

		userTimer -= dt;
		
		life -= dt;
		// The done flag is set here, but this final frame still moves the particle.
		bDone = life <= 0;
		
		time += dt;
		
		if(rotSpeed != 0) rotation += rotSpeed*dt;
		
		// Gravity acts on y only: the accumulated speed is updated first, then the position uses
		// the new speed.
		if(gravity != 0) {
			gravitySpeed += gravity*dt;
			y += gravitySpeed*dt;
		}

		// dir is in radians; e.g. dir 0, speed 100, dt 0.5 adds 50 to x.
		if(speed != 0) {
			x += speed * Math.cos(dir) * dt;
			y += speed * Math.sin(dir) * dt;
		}

		if(alphaSpeed != 0) {
			alphaDelay -= dt;
			if(alphaDelay <= 0) {
				alphaDelay = 0;
				alpha += alphaSpeed*dt;
				
				if(alphaSpeed < 0 && alpha <= alphaEnd) {
					alphaSpeed = 0;
					alpha = alphaEnd;
				}
				
				if(alphaSpeed > 0 && alpha >= alphaEnd) {
					alphaSpeed = 0;
					alpha = alphaEnd;
				}
				
			}
		}
	}
	
	/**
	 * fade(1,0,2,0.5) sets a rate of -0.5 per second that begins 0.5 s after the start delay ends;
	 * update then clamps alpha at end.
	 */
	public void fade(float start, float end, float time, float delay) {
		alpha = start;
		alphaStart = start;
		alphaEnd = end;
		alphaSpeed = (end-start)/time;
		alphaDelay = delay;
	}

	public void initGravity(double g) {
		gravity = g;
		gravitySpeed = 0;
	}
	
	public void initRotation(double rotSpd, double rotStart) {
		rotSpeed = rotSpd;
		rotation = (float)rotStart;
	}
	
	public void applyImpulse(double d, double s) {
		applyImpulse(d,s,true);
	}
	
	public void applyImpulse(double d, double s, boolean bReset) {
		if(bReset) {
			y = 0;
			x = 0;
		}
		
		speed = s;
		dir = d;
	}
	
	public void start(double lifeTime, float startDelay) {
		life = lifeTime;
		time = 0;
		bDone = false;
		delay = startDelay;
	}
	
	public boolean isDelayed() {
		return delay > 0;
	}

	public boolean isDone() {
		return bDone;
	}
}
