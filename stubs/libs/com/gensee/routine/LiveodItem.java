// Stand-in for the Gensee live SDK (com.gensee.routine): a recorded video played in the room (none in this stand-in).
package com.gensee.routine;

public class LiveodItem {
}
