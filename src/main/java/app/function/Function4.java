/*
 * Four-argument function interface that takes four Objects and returns an Object.
 */
package app.function;

import base.BaseFunction;

public interface Function4 extends BaseFunction {
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
