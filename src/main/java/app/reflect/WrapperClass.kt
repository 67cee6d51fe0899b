/*
 * Maps the JVM class behind a TypedDescriptor to its boxed wrapper, so a primitive such as int
 * becomes java.lang.Integer while any non-primitive class passes through unchanged.
 */
package app.reflect

import app.descriptor.TypedDescriptor

import kotlin.jvm.internal.ClassBasedDeclarationContainer

@Suppress("UNCHECKED_CAST")
fun <T> TypedDescriptor<T>.toWrapperClass(): Class<T> {
    // The receiver must implement ClassBasedDeclarationContainer, or this cast throws.
    val cls = (this as ClassBasedDeclarationContainer).jClass
    if (!cls.isPrimitive) return cls as Class<T>

    // Primitive Class objects report names such as "int", and those names select the wrapper.
    return when (cls.name) {
        "double" -> java.lang.Double::class.java
        "int" -> java.lang.Integer::class.java
        "byte" -> java.lang.Byte::class.java
        "char" -> java.lang.Character::class.java
        "long" -> java.lang.Long::class.java
        "void" -> java.lang.Void::class.java
        "boolean" -> java.lang.Boolean::class.java
        "float" -> java.lang.Float::class.java
        "short" -> java.lang.Short::class.java
        else -> cls // unknown primitive? return as is.
    } as Class<T>
}
