// Stand-in for Jade's snownee.jade.api.WailaPlugin, written from chaosmod's calls.
package snownee.jade.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks an IWailaPlugin class; standin.JadeHost finds it on the class path. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface WailaPlugin
{
    String value() default "";
}
