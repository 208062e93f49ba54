#!/usr/bin/env python3
"""AARs and resources for the Maven build (see shared/BUILD.md), run by pom.xml in generate-sources.

usage: prepare-res.py <project dir> <build dir>

1. Unpacks every AAR that maven-dependency-plugin copied to <build>/aar/{main,test}, and unzips its
   classes.jar and libs/*.jar (META-INF included) into <build>/classes or <build>/test-classes.
2. Copies each AAR's res/ and rewrites the copy for Debian's aapt 1 (framework API 29), which refuses
   resources compiled for aapt2.
3. Runs aapt once: <build>/resources.ap_ and R.java for the app and every library package in
   <build>/generated-sources/r.
4. Writes Robolectric's com/android/tools/test_config.properties into <build>/test-classes.
"""
import re
import shutil
import subprocess
import sys
import zipfile
from pathlib import Path

FRAMEWORK_RES = '/usr/share/android-framework-res/framework-res.apk'
FRAMEWORK_API = 29

project, build = Path(sys.argv[1]).resolve(), Path(sys.argv[2]).resolve()
manifest = project / 'src/main/AndroidManifest.xml'
app_res, assets = project / 'src/main/res', project / 'src/main/assets'
gen, ap_ = build / 'generated-sources/r', build / 'resources.ap_'


def unpack_aars(kind, classes_dir):
    """Each <build>/aar/<kind>/X.aar into the folder X beside it; its classes into classes_dir."""
    dirs = []
    for aar in sorted((build / 'aar' / kind).glob('*.aar')):
        out = aar.with_suffix('')
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [out / 'classes.jar', *sorted(out.glob('libs/*.jar'))]:
            if jar.is_file():
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir)
        dirs.append(out)
    return dirs


def api_too_new(folder):
    """values-v31, drawable-night-v33, ...: qualifiers the API 29 framework does not know."""
    return any(re.fullmatch(r'v\d+', q) and int(q[1:]) > FRAMEWORK_API for q in folder.split('-')[1:])


def fix_styleable(m):
    """In a declare-styleable: no format on android: attrs, no attr named twice,
    and no android:lStar in ColorStateListItem (API 31, unknown to the framework jar)."""
    head, body, tail = m.group(1), m.group(2), m.group(3)
    seen = set()

    def fix_attr(a):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        if name in seen or (name == 'android:lStar' and 'name="ColorStateListItem"' in head):
            return ''
        seen.add(name)
        if name.startswith('android:'):
            return '<attr name="%s"/>' % name
        return a.group(0)

    body = re.sub(r'<attr\b[^>]*?/>|<attr\b[^>]*?[^/]>.*?</attr>', fix_attr, body, flags=re.S)
    return head + body + tail


def fix_values(text):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'\s*<macro\b[^>]*>.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)\s*</dimen>', r'<item name="\1" type="dimen">\2</item>', text)
    return re.sub(r'(<declare-styleable\b[^>]*>)(.*?)(</declare-styleable>)', fix_styleable, text, flags=re.S)


def read_macros(res_dirs):
    """<macro name="N">V</macro> of all libraries (Material's), with chains of @macro/ resolved."""
    macros = {}
    for res in res_dirs:
        for xml in res.glob('values*/*.xml'):
            for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', xml.read_text('utf-8'), re.S):
                macros[name] = value.strip()

    def resolve(value, depth=0):
        m = re.fullmatch(r'@macro/(\S+)', value)
        return resolve(macros[m.group(1)], depth + 1) if m and depth < 20 else value

    return {name: resolve(value) for name, value in macros.items()}


def copy_res(src, dst, macros):
    for folder in sorted(p for p in src.iterdir() if p.is_dir()):
        if api_too_new(folder.name):
            continue
        for f in sorted(folder.iterdir()):
            out = dst / folder.name / f.name
            out.parent.mkdir(parents=True, exist_ok=True)
            if f.suffix != '.xml':
                shutil.copyfile(f, out)
                continue
            text = f.read_text('utf-8')
            if folder.name.startswith('values'):
                text = fix_values(text)
            text = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)
            if folder.name.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            out.write_text(text, 'utf-8')


def manifest_package(path):
    return re.search(r'<manifest\b[^>]*?\bpackage="([^"]+)"', path.read_text('utf-8'), re.S).group(1)


def main():
    main_aars = unpack_aars('main', build / 'classes')
    unpack_aars('test', build / 'test-classes')

    libs = [d for d in main_aars if (d / 'res').is_dir() and any((d / 'res').iterdir())]
    macros = read_macros([d / 'res' for d in libs])
    res_copies = build / 'aapt-res'
    shutil.rmtree(res_copies, ignore_errors=True)
    packages = []
    for d in libs:
        copy_res(d / 'res', res_copies / d.name, macros)
        packages.append(manifest_package(d / 'AndroidManifest.xml'))

    app_res.mkdir(parents=True, exist_ok=True)
    assets.mkdir(parents=True, exist_ok=True)
    shutil.rmtree(gen, ignore_errors=True)
    gen.mkdir(parents=True)
    cmd = ['aapt', 'package', '-f', '-m', '-J', str(gen), '-M', str(manifest), '-S', str(app_res)]
    for d in libs:
        cmd += ['-S', str(res_copies / d.name)]
    cmd += ['--auto-add-overlay', '-I', FRAMEWORK_RES, '-A', str(assets), '-F', str(ap_),
            '--extra-packages', ':'.join(sorted(set(packages)))]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed: see its messages above')

    # androidx.core reads ColorStateListItem_android_lStar, whose attr was dropped above.
    for r in gen.rglob('R.java'):
        text = r.read_text('utf-8')
        patched = re.sub(r'^(\s*public static (?:final )?int )ColorStateListItem_lStar(\s*=\s*\d+;)$',
                         r'\g<0>\n\1ColorStateListItem_android_lStar\2', text, flags=re.M)
        if patched != text:
            r.write_text(patched, 'utf-8')

    config = build / 'test-classes/com/android/tools/test_config.properties'
    config.parent.mkdir(parents=True, exist_ok=True)
    config.write_text(f'android_resource_apk={ap_}\n'
                      f'android_merged_manifest={manifest}\n'
                      f'android_merged_assets={assets}\n'
                      f'android_custom_package={manifest_package(manifest)}\n', 'utf-8')


main()
