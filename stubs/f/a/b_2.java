/*
 * Stand-in for the permission-dispatcher runtime's permission request (kept under the obfuscated
 * name the app uses): a() goes on and asks the system again, b() gives up.
 */
package f.a;

public interface b_2 {

    void a();

    void b();
}
