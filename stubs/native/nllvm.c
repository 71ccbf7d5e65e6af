/* Stand-in for the native libraries that App.onCreate and EsscService load by name (outside
 * binaries that can't be had). The app calls no native method: the library only has to load.
 * pom.xml builds it with gcc under each name into target/native (surefire's java.library.path). */
