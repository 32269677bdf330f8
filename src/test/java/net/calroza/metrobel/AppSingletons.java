package net.calroza.metrobel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Test helper. The app's lazy singletons (DAOs, DataManagerImpl, services, FraudPreventionManager)
 * keep the SharedPreferences of the application they were first made with, and Robolectric gives
 * each test a new application. reset() drops every static field that holds an instance of its own
 * class (and every static task), so the next instance() starts from the current application; then
 * it points AppContext at it.
 */
final class AppSingletons {

    private AppSingletons() {
    }

    static void reset(android.content.Context context) throws Exception {
        ClassLoader loader = AppContext.class.getClassLoader();
        URL url = loader.getResource("net/calroza/metrobel/AppContext.class");
        Path root = Paths.get(url.toURI()).getParent().getParent().getParent().getParent();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root.resolve("net/calroza/metrobel"))) {
            classFiles = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path classFile : classFiles) {
            String name = root.relativize(classFile).toString().replace(File.separatorChar, '.');
            Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Tasks too: one an earlier test left RUNNING (its end was posted to that test's
                // looper) would block every later executeNew...Task.
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                        && field.getType() != Object.class && (field.getType().isAssignableFrom(type)
                        || android.os.AsyncTask.class.isAssignableFrom(field.getType()))) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Screens of earlier tests that were never paused would still get this test's events.
        Field observers = net.calroza.metrobel.events.NotificationCenter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((java.util.Map<?, ?>) observers.get(null)).clear();
        AppContext.init(context);
    }
}
