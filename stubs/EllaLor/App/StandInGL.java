package EllaLor.App;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES renderer, which this host does not have. It hands out
 * texture names from glGenTextures and does nothing else: every other call draws nothing and
 * answers 0, false or null.
 */
public class StandInGL {

    public static GL10 create() {
        int[] nextName = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures")) {
                        int[] names = (int[]) args[1];
                        for (int i = 0; i < (int) args[0]; i ++) {
                            names[(int) args[2] + i] = nextName[0] ++;
                        }
                    }
                    Class<?> type = method.getReturnType();
                    if (type == int.class) return 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0.f;
                    if (type == long.class) return 0L;
                    return null;
                });
    }
}
