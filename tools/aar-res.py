# Copies an AAR's res/ folder and rewrites what Debian's aapt (aapt1, API 29) cannot read:
# <macro> and @macro/ references, <id> tags, v30+ folders, android:lStar, redefined android attrs,
# percent dimens, and @id/ references in layouts that come before the id is defined.
import os, re, sys, shutil
src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst, ignore=lambda d, names: [n for n in names if re.search(r'-v(3\d)\b', n)])
macros = {}
for root, _, files in os.walk(dst):
    for f in files:
        if f.endswith('.xml'):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(root, f), encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()
def unmacro(s):
    for _ in range(5):
        s = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], s)
    return s
for root, _, files in os.walk(dst):
    for f in files:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(root, f)
        t = open(p, encoding='utf-8').read()
        n = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', t)
        n = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', n)
        n = unmacro(n)
        n = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', n)
        n = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', n)
        n = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', n)
        n = re.sub(r'\s+android:lStar="[^"]*"', '', n)
        n = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', n)
        if '/layout' in root:
            n = n.replace('"@id/', '"@+id/')
        if n != t:
            open(p, 'w', encoding='utf-8').write(n)
