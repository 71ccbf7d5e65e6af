// Stand-in for me.imid.swipebacklayout.lib.SwipeBackLayout (SwipeBackLayout library 1.1.0, not
// served here). WindowActivity only declares a field of this type and never uses it.
package me.imid.swipebacklayout.lib;

public class SwipeBackLayout {
}
