// Stand-in for Forge's net.minecraftforge.gametest.PrefixGameTestTemplate, written from chaosmod's calls.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** When true (the default), a template name is prefixed with the holder class name: "<class>.<template>". */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface PrefixGameTestTemplate
{
    boolean value() default true;
}
