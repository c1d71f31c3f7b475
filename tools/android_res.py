#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources), run as: android_res.py TARGET_DIR FRAMEWORK_APK

1. Unpacks the AARs listed in TARGET/aars.txt (written by maven-dependency-plugin) into TARGET/aar/.
2. Copies their res/ with the rewrites Debian's aapt 1 needs (same meaning, older syntax).
3. Runs aapt over the app's res and every library's res: R.java for the app, TARGET/resources.ap_
   for Robolectric and the merged R.txt.
4. Writes one R.java per library package (its R.txt names, the merged values).
5. Writes TARGET/aar-classpath.jar, a manifest-only jar whose Class-Path holds the AARs' jars.
6. Writes the test config Robolectric reads (merged manifest, resource apk, package).
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

TARGET = os.path.abspath(sys.argv[1])
FRAMEWORK = sys.argv[2]
BASE = os.path.dirname(TARGET)
MANIFEST = os.path.join(BASE, 'src/main/AndroidManifest.xml')
APP_RES = os.path.join(BASE, 'src/main/res')
GEN = os.path.join(TARGET, 'generated-sources/r')
AAR_DIR = os.path.join(TARGET, 'aar')
ANDROID_NS = '{http://schemas.android.com/apk/res/android}'


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AAR_DIR, name)
    if not os.path.exists(os.path.join(out, '.done')):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry in ('classes.jar', 'R.txt', 'AndroidManifest.xml') or \
                        entry.startswith('res/') or (entry.startswith('libs/') and entry.endswith('.jar')):
                    z.extract(entry, out)
        rewrite_res(os.path.join(out, 'res'), os.path.join(out, 'res-aapt'))
        open(os.path.join(out, '.done'), 'w').close()
    return out


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    return text


def rewrite_res(src, dst):
    shutil.rmtree(dst, ignore_errors=True)
    if not os.path.isdir(src):
        return
    shutil.copytree(src, dst)
    macros = {}
    for folder in os.listdir(dst):
        for f in os.listdir(os.path.join(dst, folder)):
            path = os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                    macros[m.group(1)] = m.group(2)
                text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
                text = rewrite_values(text)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(path, 'w', encoding='utf-8').write(text)
    if macros:
        for folder in os.listdir(dst):
            for f in os.listdir(os.path.join(dst, folder)):
                path = os.path.join(dst, folder, f)
                if f.endswith('.xml'):
                    text = open(path, encoding='utf-8').read()
                    text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], text)
                    open(path, 'w', encoding='utf-8').write(text)


def pom_deps(aar):
    pom = aar[:-4] + '.pom'
    if not os.path.exists(pom):
        return []
    return re.findall(r'<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>', open(pom).read())[1:]


def ordered(aars):
    """Dependents before their dependencies: aapt takes the first -S that holds a resource."""
    by_id = {}
    for aar in aars:
        parts = aar.split(os.sep)
        by_id[parts[-4]] = aar  # artifactId folder
    done, out = set(), []

    def visit(aar):
        if aar in done:
            return
        done.add(aar)
        for _, artifact in pom_deps(aar):
            if artifact in by_id:
                visit(by_id[artifact])
        out.append(aar)
    for aar in aars:
        visit(aar)
    return list(reversed(out))


def read_symbols(path):
    symbols = {}
    for line in open(path):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(rtype, name)] = (kind, value)
    return symbols


def write_library_r(package, names, merged):
    types = {}
    for rtype, name in names:
        if (rtype, name) in merged:
            types.setdefault(rtype, []).append((name,) + merged[(rtype, name)])
    lines = ['package %s;' % package, '', 'public final class R {']
    for rtype in sorted(types):
        lines.append('  public static final class %s {' % rtype)
        for name, kind, value in sorted(types[rtype]):
            if kind == 'int[]':
                lines.append('    public static int[] %s = new int[] %s;' % (name, value))
            else:
                lines.append('    public static int %s = %s;' % (name, value))
        lines.append('  }')
    lines.append('}')
    folder = os.path.join(GEN, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def main():
    aars = [p for p in open(os.path.join(TARGET, 'aars.txt')).read().strip().split(os.pathsep) if p]
    aars = ordered(aars)
    unpacked = [unpack(aar) for aar in aars]

    jars = []
    for out in unpacked:
        if os.path.exists(os.path.join(out, 'classes.jar')):
            jars.append(os.path.join(out, 'classes.jar'))
        libs = os.path.join(out, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs))]
    class_path = ' '.join('file:' + j for j in jars)
    manifest = 'Manifest-Version: 1.0\nClass-Path: '
    for i in range(0, len(class_path), 60):
        manifest += ('' if i == 0 else '\n ') + class_path[i:i + 60]
    with zipfile.ZipFile(os.path.join(TARGET, 'aar-classpath.jar'), 'w') as z:
        z.writestr('META-INF/MANIFEST.MF', manifest + '\n')

    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    symbols_dir = os.path.join(TARGET, 'r-txt')
    os.makedirs(symbols_dir, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
               '-M', MANIFEST, '-I', FRAMEWORK, '-S', APP_RES]
    for out in unpacked:
        if os.path.isdir(os.path.join(out, 'res-aapt')):
            command += ['-S', os.path.join(out, 'res-aapt')]
    command += ['-J', GEN, '-F', os.path.join(TARGET, 'resources.ap_'), '--output-text-symbols', symbols_dir]
    subprocess.run(command, check=True)
    merged = read_symbols(os.path.join(symbols_dir, 'R.txt'))

    app_package = ET.parse(MANIFEST).getroot().get('package')
    packages = {}
    for out in unpacked:
        r_txt = os.path.join(out, 'R.txt')
        if os.path.exists(r_txt) and os.path.getsize(r_txt):
            package = ET.parse(os.path.join(out, 'AndroidManifest.xml')).getroot().get('package')
            if package != app_package:
                packages.setdefault(package, set()).update(read_symbols(r_txt).keys())
    for package, names in packages.items():
        write_library_r(package, names, merged)

    config_dir = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as config:
        config.write('android_merged_manifest=%s\n' % MANIFEST)
        config.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        config.write('android_custom_package=%s\n' % app_package)


if __name__ == '__main__':
    main()
