/**
 * Declares two hooks for subclasses: one on interaction, one per update.
 */
public abstract class Behavior {
	public abstract void onInteract();
	public abstract void onUpdate(); 
}
