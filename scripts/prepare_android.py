#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (see shared/BUILD.md of the project).

1. Unpacks every AAR that maven-dependency-plugin copied into target/aars: its classes.jar and libs/*.jar go
   straight into target/classes, its res/ folder and manifest package are collected.
2. Runs aapt over src/main/res and the AARs' res folders: R.java for the app's packages and every AAR package
   into target/generated-sources/r, the binary resources into target/resources.ap_.
3. Writes Robolectric's test_config.properties pointing at the manifest and that resource file.
4. Makes target/stub-server.jks with keytool: the stand-in server's certificate, with a SAN for every host name that the
   code names in a URL, so that the app process, trusting that file, reaches the stand-in server over HTTPS.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_R_PACKAGES = ['com.brirovio.sina.libcommon', 'com.brirovio.sina.game.liveassistant', 'cn.valratia',
                  'com.nordetia.jubaosdk.shell']
FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'


def unpack_aars(target):
    aars = os.path.join(target, 'aars')
    out = os.path.join(target, 'aar-unpacked')
    classes = os.path.join(target, 'classes')
    os.makedirs(classes, exist_ok=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith('.aar'):
            continue
        dest = os.path.join(out, name[:-4])
        if not os.path.isdir(dest):
            with zipfile.ZipFile(os.path.join(aars, name)) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    for member in z.namelist():
                        if member.endswith('.class') and not member.startswith('META-INF/'):
                            z.extract(member, classes)
        res = os.path.join(dest, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
        manifest = os.path.join(dest, 'AndroidManifest.xml')
        if os.path.isfile(manifest):
            with open(manifest, encoding='utf-8') as f:
                m = re.search(r'package="([^"]+)"', f.read())
            if m:
                packages.append(m.group(1))
    return res_dirs, packages


def run_aapt(base, target, res_dirs, packages):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    extra = sorted(set(packages + APP_R_PACKAGES) - {'com.pink.live'})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--extra-packages', ':'.join(extra),
           '-M', os.path.join(base, 'src', 'main', 'AndroidManifest.xml'),
           '-S', os.path.join(base, 'src', 'main', 'res')]
    for res in res_dirs:
        cmd += ['-S', res]
    cmd += ['-I', FRAMEWORK_RES, '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
    subprocess.run(cmd, check=True)


def write_test_config(base, target):
    folder = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(base, 'src', 'main', 'AndroidManifest.xml'))
        f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        f.write('android_custom_package=com.pink.live\n')


def make_certificate(base, target):
    store = os.path.join(target, 'stub-server.jks')
    hosts = set()
    for folder in ('src/main/java', 'stubs'):
        for root, _, files in os.walk(os.path.join(base, folder)):
            for name in files:
                if name.endswith('.java'):
                    with open(os.path.join(root, name), encoding='utf-8', errors='replace') as f:
                        hosts.update(re.findall(r'https?://([A-Za-z0-9-]+(?:\.[A-Za-z0-9-]+)+)', f.read()))
    names = sorted(h for h in hosts if not re.match(r'^[0-9.]+$', h))
    stamp = os.path.join(target, 'stub-server.hosts')
    if os.path.isfile(store) and os.path.isfile(stamp) and open(stamp).read() == '\n'.join(names):
        return
    if os.path.isfile(store):
        os.remove(store)
    subprocess.run(['keytool', '-genkeypair', '-keystore', store, '-storepass', 'changeit', '-keypass', 'changeit',
                    '-alias', 'stub-server', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
                    '-dname', 'CN=stub-server', '-ext', 'SAN=' + ','.join(['dns:' + h for h in names] + ['dns:localhost'])],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    with open(stamp, 'w') as f:
        f.write('\n'.join(names))


def main():
    base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
    target = os.path.join(base, 'target')
    res_dirs, packages = unpack_aars(target)
    run_aapt(base, target, res_dirs, packages)
    write_test_config(base, target)
    make_certificate(base, target)


if __name__ == '__main__':
    main()
