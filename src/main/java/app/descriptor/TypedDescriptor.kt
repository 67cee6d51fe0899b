package app.descriptor

/**
 * Joins Annotatable and Typed; T adds no members of its own here.
 */
interface TypedDescriptor<T> : Annotatable, Typed
