#!/usr/bin/env python3
"""Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to
target/aars, puts their classes on the class path (target/classes), adapts their res/ for
Debian's aapt (v1), runs aapt over the app's res and theirs to make R and the resources APK,
writes Robolectric's test_config.properties, and makes the portal stand-in's TLS key pair."""
import glob, os, re, shutil, subprocess, zipfile

TARGET = "target"
CLASSES, RES, R_DIR = f"{TARGET}/classes", f"{TARGET}/aar-res", f"{TARGET}/generated-sources/r"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ORDER = ["material", "appcompat"]  # the first -S wins: the app, then these, the rest, core last


def high_api(folder):
    return any(re.fullmatch(r"v(\d+)", q) and int(q[1:]) >= 31 for q in folder.split("-")[1:])


def adapt(text, folder, macros):
    text = re.sub(r"\s*<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
    if not folder.startswith("values"):
        return re.sub(r"\s*android:lStar=\"[^\"]*\"", "", text.replace("@id/", "@+id/"))
    text = re.sub(r"<id name=\"([^\"]+)\"\s*(/>|>\s*</id>)", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">(\d+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = re.sub(r"<attr [^>]*name=\"android:[^>]*>",
                  lambda m: re.sub(r"\s*format=\"[^\"]*\"", "", m.group(0)), text)
    text = text.replace('<attr name="android:lStar"/>', '<attr name="lStar"/>')
    if '<attr name="lStar"/>' in text and 'name="lStar" format' not in text:
        text = text.replace("<declare-styleable", '<attr name="lStar" format="float"/><declare-styleable', 1)

    def dedupe(match):
        seen, out = set(), []
        for line in match.group(0).split("\n"):
            attr = re.search(r"<attr name=\"([^\"]+)\"", line)
            if attr and attr.group(1) in seen and "/>" in line:
                continue
            if attr:
                seen.add(attr.group(1))
            out.append(line)
        return "\n".join(out)

    return re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)


def unpack(aar):
    name = re.sub(r"-[0-9][^/]*\.aar$", "", os.path.basename(aar))
    with zipfile.ZipFile(aar) as z:
        package = re.search(rb"package=\"([^\"]+)\"", z.read("AndroidManifest.xml")).group(1).decode()
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    jar.extractall(CLASSES, [n for n in jar.namelist() if n.endswith(".kotlin_module")
                                             or (n.endswith(".class") and not n.startswith("META-INF"))])
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")
               and not high_api(e.split("/")[1])]
        macros = dict(re.findall(r"<macro name=\"([^\"]+)\">([^<]*)</macro>",
                                 "".join(z.read(e).decode("utf-8") for e in res if e.endswith(".xml"))))
        for entry in res:
            data = z.read(entry)
            if entry.endswith(".xml"):
                data = adapt(data.decode("utf-8"), entry.split("/")[1], macros).encode("utf-8")
            path = os.path.join(RES, name, entry[4:])
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(data)
    return name, package


def type_pins(dirs):
    """aapt v1 wants type id 1 to be attr or empty; the code's ids put attr at 3, so every other
    type is pinned by one of its resources to an id that keeps 1 and 2 free."""
    found, fixed = {}, {"attr": 3, "drawable": 7, "string": 0x10}
    for d in dirs:
        for path in sorted(glob.glob(f"{d}/*/*")):
            folder, name = path.split("/")[-2:]
            kind = folder.split("-")[0]
            if kind != "values":
                found.setdefault(kind, name.split(".")[0])
                continue
            with open(path, encoding="utf-8") as f:
                for tag, attrs in re.findall(r"<(\w[\w-]*)((?:\s+[\w:]+=\"[^\"]*\")+)\s*/?>", f.read()):
                    name, item = re.search(r'name="([^"]+)"', attrs), re.search(r'type="([^"]+)"', attrs)
                    kind = item.group(1) if tag == "item" and item else tag.replace("string-array", "array") \
                        .replace("integer-array", "array")
                    if name and ":" not in name.group(1) and kind not in ("item", "declare-styleable", "enum",
                                                                          "flag", "public", "attr", "skip"):
                        found.setdefault(kind, name.group(1))
    free = (i for i in range(4, 0x40) if i not in fixed.values())
    pins = "".join(f'<public type="{kind}" name="{name}" id="0x7f{next(free):02x}0000"/>'
                   for kind, name in sorted(found.items()) if kind not in fixed)
    os.makedirs(f"{TARGET}/type-pins/values", exist_ok=True)
    with open(f"{TARGET}/type-pins/values/public.xml", "w") as f:
        f.write(f"<resources>{pins}</resources>\n")
    return f"{TARGET}/type-pins"


def main():
    shutil.rmtree(RES, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    libs = dict(unpack(aar) for aar in sorted(glob.glob(f"{TARGET}/aars/*.aar")))
    names = sorted(libs, key=lambda n: (ORDER.index(n) if n in ORDER else len(ORDER), n == "core", n))
    res = ["-S", "src/main/res"]
    for n in names:
        if os.path.isdir(f"{RES}/{n}"):
            res += ["-S", f"{RES}/{n}"]
    res[2:2] = ["-S", type_pins(res[1::2])]
    os.makedirs(R_DIR, exist_ok=True)
    subprocess.run(["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, *res,
                    "--extra-packages", ":".join(sorted(set(libs.values()))),
                    "-J", R_DIR, "-F", f"{TARGET}/resources.ap_"], check=True)
    for r in glob.glob(f"{R_DIR}/**/R.java", recursive=True):
        with open(r) as f:
            text = f.read()
        with open(r, "w") as f:
            f.write(re.sub(r"(public static final int )ColorStateListItem_lStar\s*=\s*(\d+);",
                           r"\g<0>\n\1ColorStateListItem_android_lStar=\2;", text))
    os.makedirs(f"{TARGET}/test-classes/com/android/tools", exist_ok=True)
    with open(f"{TARGET}/test-classes/com/android/tools/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath('src/main/AndroidManifest.xml')}\n"
                f"android_merged_assets={os.path.abspath('src/main/assets')}\n"
                f"android_resource_apk={os.path.abspath(TARGET + '/resources.ap_')}\n"
                "android_custom_package=studio.dorvafen.platform\n")
    make_portal_keys()


def make_portal_keys():
    """The portal stand-in's key pair, for the portal host names, and a trust store that holds
    its certificate (the tests and the start trust it through javax.net.ssl.trustStore)."""
    keys, trust, cert = f"{TARGET}/portal-keys.p12", f"{TARGET}/portal-trust.p12", f"{TARGET}/portal.cer"
    if os.path.exists(trust):
        return
    store = ["-storetype", "PKCS12", "-storepass", "changeit"]
    subprocess.run(["keytool", "-genkeypair", "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=portal.acme.example", "-validity", "3650", "-keystore", keys, *store,
                    "-ext", "SAN=dns:portal.acme.example,dns:portal.acme-alt.example,dns:app.portal.example,"
                    "dns:localhost"], check=True, capture_output=True)
    subprocess.run(["keytool", "-exportcert", "-alias", "portal", "-keystore", keys, *store, "-file", cert],
                   check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "portal", "-file", cert,
                    "-keystore", trust, *store], check=True, capture_output=True)


if __name__ == "__main__":
    main()
