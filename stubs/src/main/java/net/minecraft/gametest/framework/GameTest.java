// Stand-in for Minecraft's net.minecraft.gametest.framework.GameTest, written from chaosmod's calls.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The mod writes the elements under both names (m_177046_ = template, m_177043_ = batch, m_177042_ = timeoutTicks);
 * standin.GameTestRunner reads whichever of a pair is not left at its default.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest
{
    String m_177046_() default "";

    String template() default "";

    String m_177043_() default "defaultBatch";

    String batch() default "defaultBatch";

    int m_177042_() default 100;

    int timeoutTicks() default 100;
}
