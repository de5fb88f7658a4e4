/*
 * Stand-in for the permission-dispatcher runtime's request that also carries the granted action
 * (kept under the obfuscated name the app uses): c() runs the action once the permission is granted.
 */
package f.a;

public interface a_2 extends b_2 {

    void c();
}
