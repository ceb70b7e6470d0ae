/*
 * Marker annotation kept at runtime and inherited by subclasses, applicable to types and methods.
 */
package com.selvalio.vaporstore2.impl.http;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Target(value={ElementType.TYPE, ElementType.METHOD})
@Retention(value= RetentionPolicy.RUNTIME)
public @interface Validated {
}
