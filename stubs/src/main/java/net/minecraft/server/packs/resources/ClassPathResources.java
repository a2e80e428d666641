// Stand-in for the host (Minecraft): the server's and client's resource packs, here the data/ and assets/ folders found on the class path.
package net.minecraft.server.packs.resources;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;

/**
 * Finds the JSON files under {@code <root>/<namespace>/<directory>/} in every class path folder or
 * jar that has a {@code <root>/} folder. When two entries give the same file, the first on the class
 * path wins, as with ClassLoader.getResource.
 */
public final class ClassPathResources {
    private ClassPathResources() {
    }

    /**
     * Every {@code <root>/<ns>/<directory>/<path>.json}, by id {@code <ns>:<path>} (sub-folders stay
     * in the path), sorted by id.
     */
    public static Map<Identifier, URL> listJson(String root, String directory) {
        Map<Identifier, URL> found = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        try {
            Enumeration<URL> roots = ClassPathResources.class.getClassLoader().getResources(root + "/");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                // Only class path roots reached through jar or file URLs are scanned; a root of
                // any other protocol adds no files.
                if (url.getProtocol().equals("jar")) scanJar(url, root, directory, found);
                else if (url.getProtocol().equals("file")) scanFolder(Paths.get(url.toURI()), directory, found);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot list " + root + "/*/" + directory, e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    /** Reads one JSON file. */
    public static JsonElement readJson(URL url) {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        } catch (RuntimeException e) {
            throw new IllegalStateException("Bad JSON in " + url + ": " + e.getMessage(), e);
        }
    }

    private static void scanFolder(Path rootFolder, String directory, Map<Identifier, URL> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(rootFolder)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path folder = namespace.resolve(directory);
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String relative = folder.relativize(file).toString().replace('\\', '/');
                        if (!Files.isRegularFile(file) || !relative.endsWith(".json")) continue;
                        add(found, namespace.getFileName().toString(), relative, file.toUri().toURL());
                    }
                }
            }
        }
    }

    private static void scanJar(URL rootUrl, String root, String directory, Map<Identifier, URL> found) throws IOException {
        JarURLConnection connection = (JarURLConnection) rootUrl.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            String jarUrl = connection.getJarFileURL().toString();
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!name.startsWith(root + "/") || !name.endsWith(".json")) continue;
                // name is <root>/<ns>/<directory>/<path>.json
                String rest = name.substring(root.length() + 1);
                int slash = rest.indexOf('/');
                if (slash < 0 || !rest.startsWith(directory + "/", slash + 1)) continue;
                add(found, rest.substring(0, slash), rest.substring(slash + 1 + directory.length() + 1),
                        URI.create("jar:" + jarUrl + "!/" + name).toURL());
            }
        }
    }

    private static void add(Map<Identifier, URL> found, String namespace, String relativeJson, URL url) {
        Identifier id = Identifier.fromNamespaceAndPath(namespace, relativeJson.substring(0, relativeJson.length() - ".json".length()));
        found.putIfAbsent(id, url);
    }
}
