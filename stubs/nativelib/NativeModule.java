package nativelib;

/**
 * Plain stand-in for the vendor's native-module base (outside): the vision library that its
 * subclasses bind to is not available, so nothing is loaded and their native calls cannot run.
 */
public class NativeModule {
}
