/*
 * Declares an empty interface with no methods; no code shown here implements or checks it.
 */
package engine;

public interface Marker
{
}
