/*
 * Two-argument function interface that takes two Objects and returns an Object.
 */
package app.function;

import base.BaseFunction;

public interface Function2 extends BaseFunction {
    Object invoke(Object obj, Object obj2);
}
