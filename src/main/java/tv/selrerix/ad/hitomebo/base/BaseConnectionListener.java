/*
 * Listener contract with two no-argument callbacks: one reports an error, one an end.
 */
package tv.selrerix.ad.hitomebo.base;

import java.util.EventListener;

public interface BaseConnectionListener extends EventListener{
	void onError();
	void onEnd();
}
