package app.descriptor

/**
 * Joins KAnnotatedElement and KClassifier; T adds no members of its own here.
 */
interface TypedDescriptor<T> : kotlin.reflect.KAnnotatedElement, kotlin.reflect.KClassifier
