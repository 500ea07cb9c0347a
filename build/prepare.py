#!/usr/bin/env python3
"""Called by Maven (pom.xml, generate-sources) with the build folder and the local repository.

0. Copies src/main/java less the files that not-compiled.txt lists (one path a line, relative to
   src/main/java), and stubs/, into target/src-main, the tree that is compiled.
1. Unpacks every AAR that maven-dependency-plugin copied to target/aars and puts its classes
   (classes.jar and libs/*.jar) into target/classes, which is on the compile and test class paths,
   less the classes that a stand-in in stubs/ replaces.
2. Builds the resource package with Debian's aapt from src/main/res and the AARs' res/, and generates
   and compiles R for com.renvinia, com.renvinia.android and each library's package. The committed R.java of
   com.renvinia.javamobile.android.books stays that package's one R; public.xml pins its ids.
   aapt predates some forms that newer AARs use, so their res/ is copied with those written the old
   way: <id> as <item type="id">, an id used before the view that declares it as @+id, a fraction <dimen> as an <item>, <macro> references replaced by their values, and a platform
   attribute that a styleable redeclares with a format taken without it.
3. Writes the test_config.properties by which Robolectric finds the resource package.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

target, repo = sys.argv[1], sys.argv[2]
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_PACKAGE = "com.renvinia.javamobile.android.books"
LINK_JAR = os.path.join(repo, "org/robolectric/android-all/14-robolectric-10818077/android-all-14-robolectric-10818077.jar")

ID_TAG = re.compile(r"<id (name=\"[^\"]+\")\s*/>")
MACRO = re.compile(r"\s*<macro name=\"([^\"]+)\">([^<]*)</macro>")
FRACTION_DIMEN = re.compile(r"<dimen name=\"([^\"]+)\">([-\d.]+%)</dimen>")
ANDROID_ATTR_FORMAT = re.compile(r"<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"(?: format=\"[^\"]*\")?\s*/>")


def unpack(aar, folder):
    with zipfile.ZipFile(aar) as z:
        z.extractall(folder)
    classes = os.path.join(target, "classes")
    jars = [os.path.join(folder, "classes.jar")]
    libs = os.path.join(folder, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                # A class that a stand-in in stubs/ replaces is left to the stand-in.
                names = [n for n in z.namelist() if n.endswith((".class", ".kotlin_module"))
                         and not os.path.isfile(os.path.join(base, "stubs", n[:-len(".class")] + ".java"))]
                z.extractall(classes, names)
            for n in names:
                mark_java17(os.path.join(classes, n))


def mark_java17(path):
    """flexible-adapter 5.1.0 on Maven Central carries class files of version 65 (Java 21) though
    its code uses no newer class-file feature or JDK API; javac 17 and the Java 17 test JVM read it
    once the version says 61."""
    if path.endswith(".class"):
        with open(path, "r+b") as f:
            head = f.read(8)
            if int.from_bytes(head[6:8], "big") > 61:
                f.seek(6)
                f.write((61).to_bytes(2, "big"))


def rewrite_res(src, dst):
    """Copies src to dst in the forms aapt knows."""
    macros = {}
    texts = {}
    for folder, _, files in os.walk(src):
        for name in files:
            path = os.path.join(folder, name)
            out = os.path.join(dst, os.path.relpath(path, src))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if name.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                for m in MACRO.finditer(text):
                    macros[m.group(1)] = m.group(2)
                texts[out] = MACRO.sub("", text)
            else:
                shutil.copyfile(path, out)
    for out, text in texts.items():
        text = ID_TAG.sub(r'<item type="id" \1 />', text)
        for _ in range(3):
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
        text = ANDROID_ATTR_FORMAT.sub(r'<attr name="\1"/>', text)
        text = text.replace('="@id/', '="@+id/')
        text = FRACTION_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
        open(out, "w", encoding="utf-8").write(text)


def copy_sources():
    tree = os.path.join(target, "src-main")
    shutil.rmtree(tree, ignore_errors=True)
    with open(os.path.join(base, "not-compiled.txt"), encoding="utf-8") as f:
        left_out = {line.strip() for line in f if line.strip()}
    src = os.path.join(base, "src/main/java")
    for folder, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(folder, name), src)
            if rel not in left_out:
                os.makedirs(os.path.join(tree, os.path.dirname(rel)), exist_ok=True)
                shutil.copyfile(os.path.join(src, rel), os.path.join(tree, rel))
    if os.path.isdir(os.path.join(base, "stubs")):
        shutil.copytree(os.path.join(base, "stubs"), tree, dirs_exist_ok=True)


def main():
    copy_sources()
    if not os.path.isfile(LINK_JAR):
        subprocess.run(["mvn", "-q", "-B", "dependency:get",
                        "-Dartifact=org.robolectric:android-all:14-robolectric-10818077",
                        "-Dtransitive=false"], check=True)
    os.makedirs(os.path.join(target, "classes"), exist_ok=True)
    res_args = []
    packages = {"com.renvinia", "com.renvinia.android"}
    aars = os.path.join(target, "aars")
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        aar = os.path.join(aars, name)
        folder = os.path.join(target, "aar", name[:-4])
        if not os.path.isdir(folder) or os.path.getmtime(aar) > os.path.getmtime(folder):
            shutil.rmtree(folder, ignore_errors=True)
            unpack(aar, folder)
            if os.path.isdir(os.path.join(folder, "res")):
                rewrite_res(os.path.join(folder, "res"), os.path.join(folder, "res-aapt"))
        if os.path.isdir(os.path.join(folder, "res-aapt")):
            res_args += ["-S", os.path.join(folder, "res-aapt")]
        manifest = open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read()
        m = re.search(r'package="([^"]+)"', manifest)
        if m:
            packages.add(m.group(1))

    gen = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "-M", os.path.join(base, "src/main/AndroidManifest.xml"),
                    "-S", os.path.join(base, "src/main/res"), *res_args,
                    "-I", LINK_JAR,
                    "-J", gen,
                    "--extra-packages", ":".join(sorted(packages - {APP_PACKAGE})),
                    "-F", os.path.join(target, "resources.ap_")], check=True)
    # the committed R.java is this package's R; the others are compiled here, apart from the
    # program's sources, since Kotlin reads a library class's nested classes wrongly when a source
    # file of the library's package (its R) stands beside them
    os.remove(os.path.join(gen, *APP_PACKAGE.split("."), "R.java"))
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith(".java")]
    subprocess.run(["javac", "-nowarn", "--release", "17", "-d", os.path.join(target, "classes"), *sources],
                   check=True)

    config = os.path.join(target, "classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write(f"android_resource_apk={target}/resources.ap_\n"
                f"android_merged_manifest={base}/src/main/AndroidManifest.xml\n"
                f"android_custom_package={APP_PACKAGE}\n")


main()
