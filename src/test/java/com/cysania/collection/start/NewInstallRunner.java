package com.cysania.collection.start;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import syncstub.SyncServerStub;

/**
 * Runs each test as a new install in a new process, as a device would: its own sandbox (so the
 * app's statics start afresh with the new files folder), a network where the connection probe's
 * name resolves, and the sync server stand-in on a free loopback port, named to the app by the
 * setting collection.server before the application starts.
 */
public class NewInstallRunner extends RobolectricTestRunner {

    private static SyncServerStub server;

    static {
        // the device's network: the name the app probes for a connection resolves (to this machine),
        // other names don't; set before the JVM first resolves a name
        try {
            File hosts = File.createTempFile("hosts", ".txt");
            Files.write(hosts.toPath(), "127.0.0.1 google.com\n".getBytes());
            System.setProperty("jdk.net.hosts.file", hosts.getAbsolutePath());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public NewInstallRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                // a name of no class: it makes this test's sandbox key its own (the key compares the classes not acquired)
                .doNotAcquireClass("newinstall." + method.getDeclaringClass().getName() + "." + method.getName())
                // the Apache HTTP client whole from the served library (android-all holds an older part of it)
                .doNotAcquirePackage("org.apache.http")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        synchronized (NewInstallRunner.class) {
            if (server == null) {
                File uploads = Files.createTempDirectory("stub-uploads").toFile();
                File data = Files.createTempDirectory("stub-data").toFile();
                server = new SyncServerStub(data, uploads);
                server.start(0);
                System.setProperty("collection.server", server.baseUrl());
                System.setProperty("collection.ftp", server.ftpAddress());
                System.setProperty("collection.server.uploads", uploads.getAbsolutePath());
                System.setProperty("collection.server.data", data.getAbsolutePath());
            }
            // each test starts on the stand-in's data as given (a test may change its copy, as the office would)
            java.nio.file.Path given = new File("stubs/server/data").toPath();
            try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(given)) {
                for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                    java.nio.file.Path copy = new File(System.getProperty("collection.server.data")).toPath().resolve(given.relativize(f).toString());
                    if (Files.isDirectory(f)) {
                        Files.createDirectories(copy);
                    } else {
                        Files.copy(f, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
